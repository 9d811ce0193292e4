package com.syrotro.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayHelper {

    // tag
    private static final String TAG = GooglePlayHelper.class.getSimpleName();

    // self
    private final GooglePlayHelper self = this;


    // methods

    /**
     * Google Play起動
     * @param context
     * @param id パッケージ名
     */
    public static void startGooglePlay(Context context, String id) {
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 対象のAPKがインストール済みかを判定
     * @param context
     * @param id packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String id) {
        boolean installed = false;
        try {
            // Flags 0 requests no extra detail; only existence matters, and it is signalled by
            // whether NameNotFoundException is thrown.
            context.getPackageManager().getPackageInfo(id, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
