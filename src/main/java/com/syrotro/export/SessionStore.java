package com.syrotro.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in a preferences file of its own, so a later
 * launch can skip the login dialog while the session is still valid.
 */
public class SessionStore {

    private static final String TAG = SessionStore.class.getSimpleName();

    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    /**
     * セッションを保存
     *
     * @param session
     * @param context
     * @return 書き込みに成功したら true
     */
    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        return editor.commit();
    }

    /**
     * 保存したセッションを復元
     *
     * @param session
     * @param context
     * @return 復元したセッションが有効なら true
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(savedSession.getString(TOKEN, null));
        session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }
}
