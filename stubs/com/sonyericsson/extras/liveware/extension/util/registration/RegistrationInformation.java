/* Stand-in for the Sony Smart Extension utils (RegistrationInformation): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

/**
 * What an extension registers with the host: its API needs, its configuration and its
 * notification sources.
 */
public abstract class RegistrationInformation {

	public abstract int getRequiredControlApiVersion();

	public abstract int getRequiredSensorApiVersion();

	public abstract int getRequiredNotificationApiVersion();

	public abstract int getRequiredWidgetApiVersion();

	public abstract ContentValues getExtensionRegistrationConfiguration();

	public abstract boolean isDisplaySizeSupported(int width, int height);

	public abstract ContentValues[] getSourceRegistrationConfigurations();
}
