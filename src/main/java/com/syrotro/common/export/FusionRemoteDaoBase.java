/*
 * Wraps Fusion Tables v1 REST calls for subclasses. Each Operate value is mapped to an HTTP
 * method, a Content-Type header and a URI that carries the access token as a query parameter.
 * sendRequestV1Base combines these and sends the request through FtRequestHandler. Table listing
 * fills mTableMap, a name-to-ID map shared with callers through its getter and setter. Two token
 * refresh paths, an OAuth2 refresh-token exchange and an AccountManager invalidate-and-refetch,
 * return a new access token for the caller to retry with.
 */
package com.syrotro.common.export;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.oauth2.OAuth2Handler;
import com.syrotro.common.oauth2.OAuth2ResponseData;
import com.syrotro.common.sync.pojo.FtTable;
import com.syrotro.common.sync.pojo.FtTableList;
import com.syrotro.common.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class FusionRemoteDaoBase {

    private static final String TAG = FusionRemoteDaoBase.class.getSimpleName();

    // access token を取得するスコープ
    public static final String SCOPE = "https://www.googleapis.com/auth/fusiontables";
    // AccountManager用の AuthTokenType
    public static final String AUTH_TOKEN_TYPE = "oauth2:" + SCOPE;

    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    /**
     * Formats to 17 digits: 4 for the year, 2 each for month, day, hour, minute and second, and 3
     * for milliseconds.
     */
    public static final SimpleDateFormat SDF_DATETIME_FULL = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static final String BASE_URL = "https://www.googleapis.com/fusiontables/v1";
    /**
     * Only IMPORT_ROWS uses this upload endpoint; every other operation uses BASE_URL, see getUri.
     */
    private static final String IMPORT_BASE_URL = "https://www.googleapis.com/upload/fusiontables/v1";

    public enum Operate {
        // @formatter:off
        CREATE_TABLE,
        SELECT_ROW,
        UPDATE_ROW,
        INSERT_ROW,
        INSERT_ROWS,
        DELETE_ROW,
        IMPORT_ROWS,
        LIST_TABLE,
        DELETE_TABLE
        // @formatter:on
    };

    protected String mGoogleAccount;
    protected String mAccessToken;
    protected Context mContext;

    public FusionRemoteDaoBase(Context context) {
        mContext = context;
    }

    /**
     * テーブル生成<br>
     * Googleへのサーバリクエスト<br>
     *
     * @param accessToken
     *            アクセストークン
     * @param table
     *            テーブル定義
     * @return テーブルId
     * @throws IOException
     * @throws UnauthorizedException
     */
    protected String createTable(String accessToken, FtTable table) throws UnauthorizedException, IOException {
        String jsonString = table.encode();

        // CREATE_TABLE takes no URI parameters, hence the empty array; the table definition
        // travels as the JSON body.
        String resJson = sendRequestV1Base(accessToken, Operate.CREATE_TABLE, jsonString, new String[] {});

        FtTable resTable = FtTable.decode(resJson);

        // The ID is read from the table the server sends back, not from the request.
        return resTable.getTableId();
    }

    /**
     * Google上テーブルIdリスト取得<br>
     * Googleへのサーバリクエスト<br>
     * 次ページ指定前提
     *
     * @throws IOException
     * @throws UnauthorizedException
     */
    protected void loadTableIdsFromRemoteNext(String accessToken, int maxResults, String pageToken) throws UnauthorizedException, IOException {
        String sMaxResults = String.valueOf(maxResults);

        // The page token goes into params[1] and must not be null, because getUri reads its
        // length; a zero-length token lists from the first page.
        String resJson = sendRequestV1Base(accessToken, Operate.LIST_TABLE, (String) null, new String[] { sMaxResults, pageToken });

        FtTableList tableList = FtTableList.decode(resJson);

        for (int i = 0; i < tableList.getItems().size(); i++) {
            FtTable ftTable = tableList.getItems().get(i);
            // Only tables whose names start with STSYN_ are kept, and a duplicate name overwrites
            // the earlier ID. Entries already in the map are never removed here.
            if (ftTable.getName().startsWith("STSYN_")) {
                mTableMap.put(ftTable.getName(), ftTable.getTableId());
            }
        }

        String nextPageToken = tableList.getNextPageToken();
        if (nextPageToken != null) {
            // One recursive call for each further page until the server returns no next-page
            // token, so a single call loads the whole listing; each page also costs the 100 ms
            // pause in sendRequestV1Base.
            loadTableIdsFromRemoteNext(accessToken, maxResults, nextPageToken);
        }

    }

    /**
     * Fusion API v1用 基本Request送信<br>
     * Googleへのサーバリクエスト<br>
     *
     * @param operate 操作
     * @return resJson レスポンスJson
     * @throws IOException ネットワークエラー
     * @throws UnauthorizedException トークン調整が必要な場合
     */
    protected String sendRequestV1Base(String accessToken, Operate operate, String jsonString, //
            String... params) throws IOException, UnauthorizedException {
        String resJson = null;
        try {
            // getUri also runs inside the try; its UnsupportedEncodingException is an IOException
            // and passes straight to the caller.
            Map<String, String> headers = getHeaders(operate, accessToken);
            FtRequestHandler.Method method = getMethod(operate);
            String uri = getUri(operate, accessToken, params);

            Log.d("DietCommon", "operate " + operate);
            try {
                // リクエスト前に短時間スリープ
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt only cuts the pause short and is logged; the request is still sent.
                Log.w("DietCommon", e.getMessage(), e);
            }

            resJson = FtRequestHandler.sendHttpRequest2(uri, method, jsonString, headers);
        } catch (UnauthorizedException e) {
            Log.w("DietCommon", "UnauthorizedException. retry...");
            // Logged and rethrown unchanged, and no retry happens in this method, so the retry the
            // log message mentions is left to the caller.
            throw e;
        }

        return resJson;
    }

    /**
     * HTTPメソッドを取得
     *
     * @param operate 操作種類
     * @return
     */
    private FtRequestHandler.Method getMethod(Operate operate) {
        FtRequestHandler.Method method = null;

        switch (operate) {
        case CREATE_TABLE:
        case SELECT_ROW:
        case UPDATE_ROW:
        case INSERT_ROW:
        case INSERT_ROWS:
        case DELETE_ROW:
        case IMPORT_ROWS:
            // Row queries, row changes and imports all use POST, with the SQL in the URI or the
            // data in the body.
            method = FtRequestHandler.Method.POST;
            break;
        case LIST_TABLE:
            method = FtRequestHandler.Method.GET;
            break;
        case DELETE_TABLE:
            method = FtRequestHandler.Method.DELETE;
            break;
        default:
            method = FtRequestHandler.Method.GET;
        }

        return method;
    }

    /**
     * Get Content-Type header
     *
     * @param operate
     * @param accessToken
     * @return Header Map
     */
    private Map<String, String> getHeaders(Operate operate, String accessToken) {
        // Only Content-Type is set; the access token is sent in the URI, not as an Authorization
        // header.
        Map<String, String> headers = new HashMap<String, String>();
        if (operate == Operate.IMPORT_ROWS) {
            headers.put("Content-Type", "application/octet-stream");
        } else if (operate == Operate.INSERT_ROWS) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        } else {
            headers.put("Content-Type", "application/json");
        }

        return headers;
    }

    /**
     * Get URI
     *
     * @param operate
     * @param accessToken
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    protected String getUri(Operate operate, String accessToken, String... params) throws UnsupportedEncodingException {
        String uri = null;

        switch (operate) {
        case CREATE_TABLE:
            // E.g. with token abc this gives BASE_URL followed by /tables?access_token=abc.
            uri = String.format("%s/tables?access_token=%s", BASE_URL, accessToken);
            break;
        case SELECT_ROW:
        case UPDATE_ROW:
        case INSERT_ROW:
        case DELETE_ROW:
            // params[0] is the SQL statement, URL-encoded as UTF-8; e.g. SELECT * FROM t becomes
            // SELECT+*+FROM+t.
            uri = String.format("%s/query?access_token=%s&sql=%s", BASE_URL, accessToken, URLEncoder.encode(params[0], "UTF-8"));
            break;
        case INSERT_ROWS:
            uri = String.format("%s/query?access_token=%s", BASE_URL, accessToken, URLEncoder.encode(params[0], "UTF-8"));
            break;
        case IMPORT_ROWS:
            // params[0] is the table ID and is inserted without encoding; encoding=UTF-8 is a
            // query parameter of the import call.
            uri = String.format("%s/tables/%s/import?access_token=%s&encoding=UTF-8", IMPORT_BASE_URL, params[0], accessToken);
            break;
        case LIST_TABLE:
            String maxResults = params[0];
            String pageToken = params[1];
            // A zero-length page token leaves out the pageToken parameter; a null token throws
            // here.
            if (pageToken.length() == 0) {
                uri = String.format("%s/tables?access_token=%s&maxResults=%s", BASE_URL, accessToken, maxResults);
            } else {
                uri = String.format("%s/tables?access_token=%s&maxResults=%s&pageToken=%s", BASE_URL, accessToken, maxResults, pageToken);
            }
            break;
        case DELETE_TABLE:
            // params[0] is the ID of the table to delete.
            uri = String.format("%s/tables/%s?access_token=%s", BASE_URL, params[0], accessToken);
            break;
        default:
            throw new IllegalArgumentException("invalid operate: " + operate);
        }

        // Every URI built above passes through ServerAddress.of before it is returned.
        return com.syrotro.common.utils.ServerAddress.of(uri);
    }

    /**
     * リフレッシュトークンでアクセストークンを更新
     *
     * @param clientId
     * @param clientSecret
     * @param refreshToken
     * @return 新しいアクセストークン
     */
    protected String refreshToken(String clientId, String clientSecret, String refreshToken) {

        // Exchanges the refresh token with a refresh_token grant; no authorization code is needed,
        // hence the null.
        OAuth2ResponseData oauth = OAuth2Handler.sendRequest(clientId, clientSecret, "refresh_token", null, refreshToken);
        String accessToken = null;
        // A null response leaves the result null, so callers must check for null before retrying.
        if (oauth != null) {
            accessToken = oauth.getAccessToken();
        }

        return accessToken;
    }

    /**
     * AccountManagerによるauthToken更新
     *
     * @param accountName
     * @param oldToken
     * @throws AuthenticatorException
     * @throws IOException
     * @throws OperationCanceledException
     */
    protected String refreshTokenAm(String accountName, String oldToken) throws AuthenticatorException, IOException, OperationCanceledException {
        AuthenticatorV5 auth = new AuthenticatorV5(mContext);
        // Invalidating first keeps AccountManager from returning the same cached token that was
        // rejected. The blocking fetch that follows must not run on the main thread, and its empty
        // password argument is not used.
        auth.refreshToken(oldToken);
        // 新しくトークンを取得する。
        String accessToken = auth.blockingGetAuthToken(accountName, "", AUTH_TOKEN_TYPE);
        return accessToken;
    }

    /**
     * Table name to table ID, filled by loadTableIdsFromRemoteNext; the getter returns this live
     * map and the setter replaces it without copying.
     */
    protected HashMap<String, String> mTableMap = new HashMap<>();

    public HashMap<String, String> getTableMap() {
        return mTableMap;
    }

    public void setTableMap(HashMap<String, String> tableMap) {
        mTableMap = tableMap;
    }
}
