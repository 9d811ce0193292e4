/* Stand-in for the mixi Android SDK's MixiContainerFactory (not the real library): makes a stand-in MixiContainer for the config. */
package jp.mixi.android.sdk;

/** Makes mixi containers. */
public class MixiContainerFactory {

	public static MixiContainer getContainer(Config config) {
		return new MixiContainer(config);
	}
}
