package com.syrotro.common.oauth2;

import net.arnx.jsonic.JSONHint;

/**
 * Token endpoint response: "access_token" and, on the authorization_code grant, "refresh_token".
 * Other keys of the response are not kept.
 */
public class OAuth2ResponseData {
    private static final String TAG = OAuth2ResponseData.class.getSimpleName();

    private String mAccessToken;
    private String mRefreshToken;

    @JSONHint(name = "access_token")
    public String getAccessToken() {
        return this.mAccessToken;
    }
    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    @JSONHint(name = "refresh_token")
    public String getRefreshToken() {
        return this.mRefreshToken;
    }
    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }
}
