/*
 * Checks how the dashboard and Vid_Main register the device on first use. A local HttpServer
 * stands in for the API: AppUtils.BASE_URL is pointed at it, it answers every path with one fixed
 * body, and it keeps the last request body for the assertions. Responses are base64 JSON built by
 * encoded(). A successful registration must store the key that was sent and go on to the next
 * screen; a false, blank or refused answer must toast and leave the stored key empty. The server
 * is replaced on each answer() call and stopped after each test.
 */
package com.lorbetix.sagar;

import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.lorbetix.sagar.UI.BABARamdev;
import com.lorbetix.sagar.UI.BOFU;
import com.lorbetix.sagar.UI.Vid_Main;
import com.lorbetix.sagar.utility.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {
    private HttpServer fixed;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String request;

    /** Points the app at a server that answers every call with this body, keeping the request. */
    private void answer(String body) throws IOException {
        // Stops the earlier server so that repeated calls inside a loop leave only one listening.
        if (fixed != null) {
            fixed.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of 0 means a chunked body and -1 means no body, so an empty
            // body must be sent as -1.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fixed.start();
        AppUtils.BASE_URL = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
    }

    private static String encoded(String json) {
        // NO_WRAP keeps the encoding on one line, with no line breaks inside the response.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @After
    public void stopFixed() {
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    @Test
    public void trendingWithoutKeyRegistersStoresTheSentKeyAndOpensTrending() throws Exception {
        answer(encoded("{\"success\": \"true\"}"));
        BABARamdev dashboard = Robolectric.buildActivity(BABARamdev.class).setup().get();
        dashboard.findViewById(R.id.ivTrending).performClick();
        // Registration completes asynchronously, so the test polls until a key is stored before
        // looking at the request.
        waitFor(() -> !prefs().getUniqueKey().isEmpty());
        // The captured request is the failure message, so a mismatch shows what was actually sent.
        assertTrue(request, request.contains("UniqueKey=" + prefs().getUniqueKey()));
        assertEquals(BOFU.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoListsFirstRunRegistersThenLoadsWithTheStoredKey() {
        // No answer() call here: Vid_Main registers at start and then loads, and the test polls
        // until the list exists and holds items.
        Vid_Main main = Robolectric.buildActivity(Vid_Main.class).setup().get();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerViewVideo);
            return list != null && list.getAdapter().getItemCount() > 0;
        });
        assertNotEquals("", prefs().getUniqueKey());
        assertTrue(main.findViewById(R.id.fabGoToTop).hasOnClickListeners());
    }

    @Test
    public void falseBlankOrFailedRegistrationToastsAndStoresNoKey() throws Exception {
        String closed;
        // The socket is opened on a free port and closed again at once, so the address built from
        // it refuses connections; this gives the failed-request case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Here null stands for no server at all rather than for a body.
        String[] bodies = {encoded("{\"success\": \"false\"}"), "", null};
        for (String body : bodies) {
            // Each failure is tried on both screens that register: 0 clicks the dashboard's
            // trending icon, and 1 starts Vid_Main.
            for (int screen = 0; screen < 2; screen++) {
                if (body == null) {
                    AppUtils.BASE_URL = closed;
                } else {
                    answer(body);
                }
                // The count is taken before the screen acts, so the wait ends only on a toast from
                // this round.
                int toasts = ShadowToast.shownToastCount();
                if (screen == 0) {
                    Robolectric.buildActivity(BABARamdev.class).setup().get()
                            .findViewById(R.id.ivTrending).performClick();
                } else {
                    Robolectric.buildActivity(Vid_Main.class).setup();
                }
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals("Failed to register device please try again", ShadowToast.getTextOfLatestToast());
                // The key stays empty after every kind of failure.
                assertEquals("", prefs().getUniqueKey());
            }
        }
    }
}
