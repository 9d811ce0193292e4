/*
 * Sends one HTTP request with Apache HttpClient and returns the response body as a UTF-8 string.
 * sendHttpRequest2 builds a GET, POST or body-carrying DELETE and copies the given headers onto
 * it. It executes the request with a fresh client whose socket and connect timeouts are both 60000
 * ms, then shuts that client down. Only status 200 or 204 counts as success; any other status
 * becomes a ClientProtocolException whose message is the status code, and a 401 is rethrown as
 * UnauthorizedException.
 */
package com.syrotro.common.export;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FtRequestHandler {

    private static final String TAG = FtRequestHandler.class.getSimpleName();
    private final FtRequestHandler self = this;

    public enum Method {
        GET, POST, DELETE
    };

    /**
     * HTTPクライアントを作成し、メソッドに応じて、必要なリクエストを送信
     *
     * @param uri
     * @param method
     * @param body
     * @param headers
     * @return
     * @throws UnauthorizedException
     * @throws IOException
     */
    public static String sendHttpRequest2(final String uri, final Method method, final String body,
            final Map<String, String> headers) throws UnauthorizedException,
            IOException {
        String res = null;
        // A new client for each call, so nothing is pooled between requests and the finally block
        // can shut its connection manager down unconditionally.
        DefaultHttpClient client = getNewHttpClient(60000, 60000);

        ResponseHandler<String> responseHandler;
        try {
            HttpUriRequest request;
            if (method == Method.POST) {
                request = new HttpPost(uri);

                // A null body sends a POST with no entity; a non-null body is encoded as UTF-8.
                if (body != null) {
                    HttpEntity requestBody = new StringEntity(body, "UTF-8");
                    ((HttpPost) request).setEntity(requestBody);
                }
            } else if (method == Method.GET) {
                request = new HttpGet(uri);
            } else if (method == Method.DELETE) {
                // DELETE goes out through HttpDeleteWithBody, which attaches an empty entity; the
                // body argument is ignored for GET and DELETE.
                request = new HttpDeleteWithBody(uri);
            } else {
                // Reached when method is null, since each enum constant has a branch above.
                throw new IllegalArgumentException("Does not support the method " + method);
            }

            if (headers != null) {
                setHeaders(headers, request);
            }

            responseHandler = new ResponseHandler<String>() {

                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException,
                        IOException {
                    int code = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // The entity is read before the status is checked so that error bodies can be
                    // logged; a response without an entity, as a 204 normally is, yields null.
                    String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                    switch (code) {
                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_NO_CONTENT:
                        return body;
                    default:
                        Log.e("DietCommon", "body " + body);
                        // The status code travels as the exception message, e.g. a 401 response
                        // gives the message 401, which the catch below compares exactly.
                        throw new ClientProtocolException(String.valueOf(code));
                    }
                }

            };
            res = (String) client.execute(request, responseHandler);

        } catch (ClientProtocolException e) {
            // Only an exact 401 maps to UnauthorizedException; other status codes and genuine
            // protocol errors are rethrown unchanged.
            if ("401".equals(e.getMessage())) {
                throw new UnauthorizedException("");
            }
            throw e;

        } finally {
            // Runs on success and failure alike, releasing the connections of this call's client.
            client.getConnectionManager().shutdown();
        }

        // Null when the 200 or 204 response had no entity.
        return res;
    }

    /**
     * If building the parameters throws, the fallback client has the library's default timeouts
     * instead of the requested ones.
     */
    private static DefaultHttpClient getNewHttpClient(int socketTimeout, int connectTimeout) {
        DefaultHttpClient client = null;
        try {
            HttpParams params = new BasicHttpParams();

            // タイムアウトの設定
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            client = new DefaultHttpClient(params);

        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * ヘッダーを設定
     *
     * @param headers
     * @param request
     */
    private static void setHeaders(final Map<String, String> headers, HttpUriRequest request) {
        Set<String> headerKeySet = headers.keySet();
        Iterator<String> headerKeys = headerKeySet.iterator();
        while (headerKeys.hasNext()) {
            String key = headerKeys.next();
            // setHeader replaces any header of the same name already on the request, so each key
            // ends up with exactly one value.
            request.setHeader(key, headers.get(key));
        }
    }

    /**
     * HTTPパラメーター生成
     *
     * @param socketTimeout
     * @param connectTimeout
     * @return HTTPパラメーター
     */
    private static HttpParams getHttpConnectionParams(int socketTimeout, int connectTimeout) {
        // Both timeouts are in milliseconds; the socket timeout bounds waiting for data, the
        // connect timeout bounds establishing the connection.
        HttpParams params = new BasicHttpParams();

        // タイムアウトの設定
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);

        return params;
    }
}
