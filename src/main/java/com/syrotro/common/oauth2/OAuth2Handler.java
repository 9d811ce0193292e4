package com.syrotro.common.oauth2;

import com.syrotro.common.export.FtRequestHandler;
import com.syrotro.common.utils.Log;
import com.syrotro.common.utils.ServerAddress;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Posts one form to the OAuth2 token endpoint per call and reads the JSON answer. Blocks, so call
 * it off the main thread.
 */
public class OAuth2Handler {

    private static final String TAG = OAuth2Handler.class.getSimpleName();

    // 認可画面
    public static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    // トークン取得
    public static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    // 認可コードの戻り先。トークン取得時にも同じ値を送る
    public static final String REDIRECT_URI = "http://localhost";

    /**
     * トークンエンドポイントへリクエスト送信
     *
     * @param clientId
     * @param clientSecret
     * @param grantType "authorization_code" または "refresh_token"
     * @param code 認可コード (authorization_code の場合)
     * @param refreshToken リフレッシュトークン (refresh_token の場合)
     * @return レスポンス。失敗時は null
     */
    public static OAuth2ResponseData sendRequest(String clientId, String clientSecret, String grantType, String code, String refreshToken) {
        try {
            StringBuilder form = new StringBuilder();
            addParam(form, "client_id", clientId);
            addParam(form, "client_secret", clientSecret);
            addParam(form, "grant_type", grantType);
            if (code != null) {
                addParam(form, "code", code);
                addParam(form, "redirect_uri", REDIRECT_URI);
            }
            if (refreshToken != null) {
                addParam(form, "refresh_token", refreshToken);
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            String body = FtRequestHandler.sendHttpRequest2(ServerAddress.of(TOKEN_URL), FtRequestHandler.Method.POST,
                    form.toString(), headers);
            return JSON.decode(body, OAuth2ResponseData.class);
        } catch (Exception e) {
            // An answer other than 200, a network error or a body that is no JSON
            Log.e("DietCommon", "", e);
            return null;
        }
    }

    private static void addParam(StringBuilder form, String name, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
