package com.syrotro.common.utils;

/**
 * The one address setting for every server the app calls. The code keeps its default URLs; when
 * an override such as "http://127.0.0.1:8080" is set (by a run or a test, or through the system
 * property syrotro.server), of() swaps the default's scheme, host and port for it and keeps the
 * path and query.
 */
public class ServerAddress {

    private static final String TAG = ServerAddress.class.getSimpleName();

    /**
     * Scheme, host and optional port, e.g. "http://127.0.0.1:8080". null uses the defaults.
     */
    public static String override = System.getProperty("syrotro.server");

    /**
     * デフォルトURLのスキーム・ホスト・ポートを上書き先に置き換える
     *
     * @param url デフォルトURL
     * @return 上書き先が未設定ならurlそのまま
     */
    public static String of(String url) {
        if (override == null) {
            return url;
        }
        // The path starts at the first '/' after "://"; an address without one has no path.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return pathStart < 0 ? override : override + url.substring(pathStart);
    }
}
