package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Response handler for requests made using {@link AsyncHttpClient} that hands the response body on as a String.
 * The body is decoded with the charset set through <code>setCharset</code>.
 */
public abstract class TextResponseHandler extends AsyncHttpResponseHandler {

	/**
     * Creates a new TextResponseHandler with UTF-8 charset by default
     */
    public TextResponseHandler() {
        // Without an argument the body is decoded as UTF-8.
        this("UTF-8");
    }

    /**
     * Creates a new TextResponseHandler, with the program-provided charset
     */
    public TextResponseHandler(final String charset) {
        super();
        setCharset(charset);
    }

    /**
     * Receives the decoded body of a successful response
     */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseBody);
    
    /**
     * Receives the decoded body of a failed response
     */
    public abstract void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error);

    /**
     * Decodes the raw body and passes it on as a String
     */
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        // The charset is read on each call, so a setCharset made after construction applies to
        // later responses.
        onSuccess(statusCode, headers, decodeBody(responseBody, getCharset()));
    }

    /**
     * Decodes the raw body and passes it on as a String
     */
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        // A failed response's body goes through the same decoding, so it can reach onFailure as
        // null.
        onFailure(statusCode, headers, decodeBody(responseBody, getCharset()), error);
    }

    /**
     * Decodes a response body with the given charset.
     * @param responseBody response body Byte Array from HTTP response
     * @param charset       char set of HTTP response body
     * @return decoded body, or null if the body is null or the charset is not supported
     */
    public static String decodeBody(final byte[] responseBody, final String charset) {
        String result = null;
        try {
            // A null body gives null without touching the charset.
            result = responseBody == null ? null : new String(responseBody, charset);

            // Strip a leading byte order mark
            if (result != null && result.startsWith("\uFEFF"))
            {
                result = result.substring(1);
            }
        } catch(final UnsupportedEncodingException e) {
            // Only an unsupported charset is caught; it is logged and null is returned instead of
            // throwing.
            AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
        }
        return result;
    }
}
