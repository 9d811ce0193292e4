/*
 * An HTTP DELETE request for Apache HttpClient that can carry an entity, which the library's plain
 * delete request cannot. Every constructor attaches an empty StringEntity, so a body is always
 * present, and callers may replace it with setEntity.
 */
package com.syrotro.common.export;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * Extending DELETE HTTPRequest to include a body
 *
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    private static final String TAG = HttpDeleteWithBody.class.getSimpleName();
    private final HttpDeleteWithBody self = this;

    public static final String METHOD_NAME = "DELETE";

    /**
     * Overrides the verb so the request line says DELETE even though the base class is the
     * entity-enclosing one.
     */
    public String getMethod() {
        return METHOD_NAME;
    };

    public HttpDeleteWithBody() throws UnsupportedEncodingException {
        super();
        init();
    }

    public HttpDeleteWithBody(final String uri) throws UnsupportedEncodingException {
        super();
        // URI.create throws IllegalArgumentException for a malformed string.
        setURI(URI.create(uri));
        init();
    }

    public HttpDeleteWithBody(final URI uri) throws UnsupportedEncodingException {
        super();
        setURI(uri);
        init();
    }

    // 空のボディを設定する
    private void init() throws UnsupportedEncodingException {
        HttpEntity requestBody = new StringEntity("");

        setEntity(requestBody);
    }

}
