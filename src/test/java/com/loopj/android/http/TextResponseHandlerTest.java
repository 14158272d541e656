/*
 * Checks TextResponseHandler.decodeBody: a leading byte order mark is dropped, and a null body or
 * an unknown charset gives null.
 */
package com.loopj.android.http;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TextResponseHandlerTest {

    @Test
    public void decodeBodyStripsTheByteOrderMarkAndGivesNullWhenItCannotDecode() {
        byte[] body = "\uFEFFeyJzdWNjZXNzIjoidHJ1ZSJ9".getBytes(StandardCharsets.UTF_8);
        assertEquals("eyJzdWNjZXNzIjoidHJ1ZSJ9", TextResponseHandler.decodeBody(body, "UTF-8"));
        assertNull(TextResponseHandler.decodeBody(null, "UTF-8"));
        // Off the device, the failure's log line would need Android's native logger.
        AsyncHttpClient.log.setLoggingEnabled(false);
        try {
            assertNull(TextResponseHandler.decodeBody(body, "no-such-charset"));
        } finally {
            // Logging is restored in finally so that later tests still log even when the assertion
            // fails.
            AsyncHttpClient.log.setLoggingEnabled(true);
        }
    }
}
