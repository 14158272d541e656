/*
 * Base class for the Robolectric tests. Before each test it starts an ApiServer, points
 * AppUtils.BASE_URL at its port, clears the preferences AppPrefs holds statically and grants
 * storage writing; after each test the server stops. The helpers run the main looper until a
 * condition holds, install fake apps, and fire a SwipeRefreshLayout's refresh listener.
 */
package com.lorbetix.sagar;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API server from stubs/ on a loopback port with its own catalogue, a
 * fresh start of the app's stored state, and waiting for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is requested, and the port actually taken is read back from the server for
        // BASE_URL.
        server = ApiServer.start(0);
        // BASE_URL is static, so every API call the app makes during the test goes to this server.
        AppUtils.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        // AppPrefs keeps the first SharedPreferences it was given; each test has a new app.
        Field prefs = AppPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The field is static, so the receiver is null; setting it to null makes AppPrefs take up
        // this test's preferences.
        prefs.set(null, null);
        // Lets AppUtils.checkPermission answer true without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, as answers arrive from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; once past it, the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            // Running posted tasks delivers the answers that handlers posted back to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives the other threads time to make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AppPrefs prefs() {
        // Returns a new AppPrefs over the test's application on each call.
        return new AppPrefs(app);
    }

    /**
     * Installs apps (share targets), each with a launcher activity as getLaunchIntentForPackage
     * looks for.
     */
    protected void install(String... packageNames) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // The PackageInfo lets getPackageInfo find the app, which is what AppUtils.canShare
            // checks.
            pm.installPackage(info);
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * The pull-to-refresh gesture's end: the layout calls its listener.
     */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection and onRefresh is
        // called directly, with no gesture or animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
