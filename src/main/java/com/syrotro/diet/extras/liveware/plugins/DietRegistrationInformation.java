/*
 * Supplies the values a host app reads when this extension registers: the extension configuration,
 * the required API versions, the one supported display size and the notification source. The
 * source is keyed by DietExtensionService.EXTENSION_SPECIFIC_ID, which addNotification later
 * resolves to a sourceId. The display check uses the same size that createControlExtension
 * compares against, so registration and runtime agree. Each call builds its ContentValues afresh
 * from mContext.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.ContentValues;
import android.content.Context;

import com.syrotro.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * @see com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation
 */
public class DietRegistrationInformation extends RegistrationInformation {
    /** The context. */
    final Context mContext;

    /**
     * Creates the registration information of this extension.
     *
     * @param context The context.
     */
    protected DietRegistrationInformation(final Context context) {
        // A null context is rejected at construction, because every later method reads resources
        // or the package name through it.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#getRequiredControlApiVersion()
     */
    @Override
    public int getRequiredControlApiVersion() {
        // Only the control and notification APIs are requested, both at version 1; the sensor and
        // widget methods return 0.
        return 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#getRequiredSensorApiVersion()
     */
    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#getRequiredNotificationApiVersion()
     */
    @Override
    public int getRequiredNotificationApiVersion() {
        return 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#getRequiredWidgetApiVersion()
     */
    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation
     * #getExtensionRegistrationConfiguration()
     */
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // Both icon entries point to the same drawable.
        String iconHostapp = ExtensionUtils.getUriString(mContext, R.drawable.exit);
        String iconExtension = ExtensionUtils.getUriString(mContext, R.drawable.exit);

        ContentValues values = new ContentValues();
        // Names LivewarePreferenceActivity as the settings screen, labelled with the setting menu
        // string.
        values.put("configurationActivity",
                LivewarePreferenceActivity.class.getName());
        values.put("configurationText",
                mContext.getString(R.string.menu_item_setting));
        values.put("name",
                mContext.getString(R.string.no_i18n_app_name));
        values.put("extension_key",
                DietExtensionService.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        // Taken from getRequiredNotificationApiVersion so the two declarations cannot drift apart.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#isDisplaySizeSupported(int,
     * int)
     */
    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // Accepts only an exact match in both dimensions; any other size is reported as
        // unsupported.
        return width == DietControlExtensionSmartWatch.getSupportedControlWidth(mContext)
                && height == DietControlExtensionSmartWatch.getSupportedControlHeight(mContext);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.extras.liveware.extension.util.registration
     * .RegistrationInformation#getSourceRegistrationConfigurations
     * ()
     */
    @Override
    public ContentValues[] getSourceRegistrationConfigurations() {
        List<ContentValues> bulkValues = new ArrayList<ContentValues>();

        // Exactly one source is registered, under the id that addNotification resolves with
        // NotificationUtil.getSourceId.
        bulkValues.add(getSourceRegistrationConfiguration(
                DietExtensionService.EXTENSION_SPECIFIC_ID));

        return bulkValues.toArray(new ContentValues[bulkValues.size()]);
    }

    /**
     * Builds the notification source registration values for the given id.
     */
    public ContentValues getSourceRegistrationConfiguration(
            final String extensionSpecificId) {
        // Builds one source row for the given id. action_1 and the spoken text both use the
        // over-target message, and updateTime is stamped with the current time on each call.
        String iconSource1 = ExtensionUtils.getUriString(mContext, R.drawable.ic_hostapp_exit);
        String iconSource2 = ExtensionUtils.getUriString(mContext, R.drawable.ic_extension_exit);
        String actionEvent1 = mContext.getString(R.string.message_over_the_target);
        String textToSpeech = mContext.getString(R.string.message_over_the_target);

        ContentValues sourceValues = new ContentValues();
        sourceValues.put("action_1", actionEvent1);
        sourceValues.put("enabled", true);
        sourceValues.put("iconUri1", iconSource1);
        sourceValues.put("iconUri2", iconSource2);
        sourceValues.put("updateTime", System.currentTimeMillis());
        sourceValues.put("name", mContext.getString(
                R.string.no_i18n_app_name));
        sourceValues.put("extension_specific_id",
                extensionSpecificId);
        sourceValues.put("packageName", mContext.getPackageName());
        sourceValues.put("textToSpeech", textToSpeech);
        return sourceValues;
    }

}
