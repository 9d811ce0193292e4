/*
 * Static helpers shared across the app: calorie arithmetic, parsing of strings with a
 * one-character prefix, and conversions between millisecond durations and hours, minutes or text.
 * It also holds debug method tracing, checks on the location providers the settings call for, and
 * prompts that vibrate and offer to open system settings. The last helper reads a package's
 * signing signature. The static methods keep no state and read GeneralSettings or system services
 * on each call.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Debug;
import android.os.Vibrator;
import android.provider.Settings;

import com.syrotro.R;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.utils.ManifestUtils;
import com.syrotro.settings.GeneralSettings;

import java.text.DecimalFormat;

public class ComFunc {
    private static final String TAG = ComFunc.class.getSimpleName();
    private final ComFunc self = this;

    // カロリー計算
    public static float calcCaloriesF(long time, int metsUnit, int weight) {
        float calories;
        // Milliseconds become fractional hours, and calories = weight × hours × METs. For example,
        // 1,800,000 ms is 0.5 h, so with weight 60 and METs 4 the result is 60 × 0.5 × 4 = 120.
        float fTime = (float) time / 1000f / 60f / 60f;
        calories = (float) weight * fTime * (float) metsUnit;
        return calories;
    }

    // 整数を取得
    public static int getIntegerFromStringValue(String stringValue) {
        // The first character is dropped before parsing, so "x12" gives 12. A null or
        // one-character input throws, and a non-numeric remainder throws NumberFormatException.
        return Integer.parseInt(stringValue.substring(1));
    }

    // 浮動小数点値を取得
    public static float getFloatFromStringValue(String floatString) {
        // The prefix is stripped the same way as for integers, so "x2.5" gives 2.5f.
        return Float.parseFloat(floatString.substring(1));
    }

    // TimeをStringに変換します
    public static String format(long time) {
        DecimalFormat twoDigitFormat = new DecimalFormat("00");
        // Hours are not wrapped at 24. For example, 90,061,000 ms gives 25:01:01. "00" pads to at
        // least two digits, so 100 hours prints as "100".
        int scd = (int) ((time / 1000) % 60);
        int mini = (int) ((time / 1000 / 60) % 60);
        int hour = (int) (time / 1000 / 60 / 60);
        String ret = twoDigitFormat.format(hour) + ":" + twoDigitFormat.format(mini) + ":" + twoDigitFormat.format(scd);
        return ret;
    }

    //指定されたhour, minuteからtime(ミリ秒単位)を取得します
    public static long getTime(int hour, int minute) {
        // The products are computed in int before widening to long, so hour must stay at or below
        // 596 to fit. For example, 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000.
        long duration = hour * 60 * 60 * 1000;
        return duration += minute * 60 * 1000;
    }

    //指定されたdurationから時間、分を取得します
    public static int[] getHourMinute(long duration) {
        // This is the inverse of getTime with seconds dropped: 5,400,000 gives {1, 30}. Hours are
        // not wrapped at 24.
        int hour = Long.valueOf(duration / 1000 / 60 / 60).intValue();
        int minute = Long.valueOf(duration / 1000 / 60 % 60).intValue();
        int[] ret = {hour, minute};
        return ret;
    }

    //指定されたTime を 分換算します(小数点以下は切捨て)
    public static String formatMinute(long time) {
        // Partial minutes are truncated, so 119,999 ms gives "1".
        int mini = (int) (time / 1000 / 60);
        return String.valueOf(mini);
    }

    //目標カロリーを取得します。
    public static int getTargetCalories(int item, int num) {
        return 0;
    }

    //デバッグ時のトレースを開始します。
    public static void startTracing(Context context) {
        // Start and stop use the same ManifestUtils check, so they pair up within one build.
        if (ManifestUtils.isDebugAble(context)) {
            android.os.Debug.startMethodTracing("Diet");
        }
    }

    //デバッグ時のトレースを終了します。
    public static void stopTracing(Context context) {
        if (ManifestUtils.isDebugAble(context)) {
            android.os.Debug.stopMethodTracing();
        }
    }

    public static boolean getGpsEnabled(Context context) {
        final GeneralSettings settings = GeneralSettings.getInstance(context);
        // The method returns true whenever the setting uses neither AllProvider nor GpsProvider. A
        // false result therefore means the setting needs GPS and GPS is switched off.
        if (settings.getLocationServiceType() != GeneralSettings.LocationServiceType.AllProvider && settings.getLocationServiceType() != GeneralSettings.LocationServiceType.GpsProvider) {
            // GPSを利用しない設定の場合は、常にtrue
            return true;
        } else {
            // GPS機能の有効/無効を取得して返す
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    public static boolean getGoogleLocationEnabled(Context context) {
        final GeneralSettings settings = GeneralSettings.getInstance(context);
        // The method returns true whenever the setting uses neither AllProvider nor
        // NetworkProvider. A false result therefore means the setting needs the network provider
        // and it is switched off.
        if (settings.getLocationServiceType() != GeneralSettings.LocationServiceType.AllProvider && settings.getLocationServiceType() != GeneralSettings.LocationServiceType.NetworkProvider) {
            // GoogleLocationServiceを利用しない設定の場合は、常にtrue
            return true;
        } else {
            // ネットワーク位置情報の有効/無効を取得して返す
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    private static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once: start at once, buzz 200 ms, pause 200 ms,
        // then buzz 200 ms.
        long[] pattern = {0, 200, 200, 200}; // OFF/ON/OFF/ON・・・
        vibrator.vibrate(pattern, -1);
    }

    /**
     * The method vibrates, then asks whether to open system settings. FLAG_ACTIVITY_NEW_TASK is
     * needed because context may not be an Activity, and starting an activity from a non-Activity
     * context requires a new task.
     */
    public static void showLaunchSettingsMessage(final Context context, final int resIdMessage) {
        // バイブレータの起動
        vibrate(context);

        // 設定画面起動を促すメッセージを表示します。
        new MessageDialog(context, 2, 1, R.string.title_launch_settings, resIdMessage) {
            @Override
            public void onPositiveButton() {
                Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }

            @Override
            public void onNegativeButton() {
            }
        };
    }

    /**
     * Unlike showLaunchSettingsMessage, declining switches the location setting to GpsProvider.
     * After that, getGoogleLocationEnabled returns true, so the network provider is no longer
     * required.
     */
    public static void showLaunchSettingsMessageForGoogleLocation(final Context context) {
        // バイブレータの起動

        vibrate(context);

        // 設定画面起動を促すメッセージを表示します。
        new MessageDialog(context, 0, 1, R.string.title_launch_settings, R.string.message_launch_settings_google_location_service) {
            @Override
            public void onPositiveButton() {
                Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }

            @Override
            public void onNegativeButton() {
                final GeneralSettings settings = GeneralSettings.getInstance(context);
                settings.setLocationServiceType(GeneralSettings.LocationServiceType.GpsProvider);
            }
        };
    }

    /**
     * The method returns the first signing signature as a hex char string, or an empty string when
     * the package reports none. NameNotFoundException propagates for a package that is not
     * installed.
     */
    public static String getSignature(Context context, String packageName) throws PackageManager.NameNotFoundException {
        String signature = "";
        PackageManager pm = context.getPackageManager();

        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (packageInfo != null) {
            if (packageInfo.signatures.length > 0) {
                Signature msg = packageInfo.signatures[0];
                signature += msg.toCharsString();
            }
        }

        return signature;
    }

}
