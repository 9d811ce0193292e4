package com.syrotro.common.oauth2;

import com.syrotro.common.utils.Log;
import com.syrotro.common.utils.ServerAddress;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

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
        HttpURLConnection connection = null;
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

            connection = (HttpURLConnection) new URL(ServerAddress.of(TOKEN_URL)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w("DietCommon", "token request failed " + responseCode);
                return null;
            }

            StringBuilder body = new StringBuilder();
            Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            char[] buf = new char[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                body.append(buf, 0, len);
            }
            in.close();

            return JSON.decode(body.toString(), OAuth2ResponseData.class);
        } catch (IOException e) {
            Log.e("DietCommon", "", e);
            return null;
        } catch (JSONException e) {
            Log.e("DietCommon", "", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void addParam(StringBuilder form, String name, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
