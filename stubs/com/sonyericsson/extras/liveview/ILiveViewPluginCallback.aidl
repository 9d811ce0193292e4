/* Stand-in for the LiveView host interface (the host's calls into a plugin): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveview;

/** The calls a LiveView host makes into a registered plugin. */
interface ILiveViewPluginCallback {

	/** The user opened the plugin on the watch. */
	void startPlugin();

	/** The user left the plugin on the watch. */
	void stopPlugin();

	/** A watch button ("left", "right", "up", "down", "select") was pressed. */
	void button(String buttonType, boolean doublepress, boolean longpress);

	/** The size of the watch display in pixels. */
	void displayCaps(int displayWidthPx, int displayHeigthPx);

	/** The watch display mode changed. */
	void screenMode(int mode);

	/** The user asked to open the plugin's content on the phone. */
	void openInPhone(String openInPhoneAction);

	/** The host removed the plugin. */
	void onUnregistered();
}
