/*
 * Starts from the extras a caller passes in (client id, secret and scope), loads the consent URL
 * built from them, and watches every navigation for the redirect back to localhost. The
 * authorization code taken from that redirect goes, with the same client id and secret, to
 * OAuth2Handler.sendRequest on a worker thread, and the activity's result is set back on the UI
 * thread.
 */
package com.syrotro.common.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrotro.common.utils.ServerAddress;

/**
 * Shows the OAuth2 consent page in a WebView. When the page redirects to
 * OAuth2Handler.REDIRECT_URI with a code, the code is exchanged for tokens in a background thread
 * and the activity finishes with RESULT_OK and key_access_token / key_refresh_token. A denial or a
 * failed exchange finishes with RESULT_CANCELED.
 */
public class OAuth2Activity extends Activity {

    private static final String TAG = OAuth2Activity.class.getSimpleName();
    private final OAuth2Activity self = this;

    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_CLIENT_SECRET = "key_client_secret";
    public static final String KEY_SCOPE = "key_scope";
    public static final String KEY_ACCESS_TOKEN = "key_access_token";
    public static final String KEY_REFRESH_TOKEN = "key_refresh_token";

    /**
     * Kept after onCreate because the code exchange in onRedirect must send the same client
     * credentials that opened the consent page.
     */
    private String mClientId;
    private String mClientSecret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        mClientSecret = getIntent().getStringExtra(KEY_CLIENT_SECRET);
        String scope = getIntent().getStringExtra(KEY_SCOPE);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 戻り先以外はWebView内で表示を続ける
                Uri uri = Uri.parse(url);
                if (!"localhost".equals(uri.getHost())) {
                    return false;
                }
                // A redirect without a code parameter yields null, which onRedirect treats as a
                // denial.
                onRedirect(uri.getQueryParameter("code"));
                return true;
            }
        });

        // ServerAddress.of keeps the auth path but can swap the host, so an override also reroutes
        // the consent page.
        String url = ServerAddress.of(OAuth2Handler.AUTH_URL)
                + "?response_type=code"
                + "&client_id=" + Uri.encode(mClientId)
                + "&redirect_uri=" + Uri.encode(OAuth2Handler.REDIRECT_URI)
                + "&scope=" + Uri.encode(scope);
        webView.loadUrl(url);
    }

    /**
     * 認可コードをトークンに交換して結果を返す
     *
     * @param code 認可コード。拒否された場合は null
     */
    private void onRedirect(final String code) {
        // No code means no exchange and no network call.
        if (code == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // sendRequest blocks on the network, so it cannot run on the UI thread.
        new Thread() {
            @Override
            public void run() {
                // Passing a code and a null refresh token makes sendRequest add code and
                // redirect_uri and leave refresh_token out.
                final OAuth2ResponseData res = OAuth2Handler.sendRequest(mClientId, mClientSecret, "authorization_code", code, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // sendRequest gives null on any failure, and a decoded answer with no
                        // access_token is treated the same way.
                        if (res != null && res.getAccessToken() != null) {
                            Intent data = new Intent();
                            data.putExtra(KEY_ACCESS_TOKEN, res.getAccessToken());
                            data.putExtra(KEY_REFRESH_TOKEN, res.getRefreshToken());
                            setResult(RESULT_OK, data);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }.start();
    }
}
