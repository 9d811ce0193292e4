package com.syrotro.common.ui.preference;

/**
 * One entry of the open source licence list: the library's title, its licence type and the URL
 * that a tap opens.
 */
public class LicenseInfo {
    private static final String TAG = LicenseInfo.class.getSimpleName();
    final private LicenseInfo self = this;

    private String mTitle;
    private String mType;
    private String mDescript;

    public LicenseInfo(String title, String type, String descript) {
        this.mTitle = title;
        this.mType = type;
        this.mDescript = descript;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getType() {
        return this.mType;
    }

    public String getDescript() {
        return this.mDescript;
    }
}
