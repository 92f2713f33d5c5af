package cn.gov.valvavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would and drives its pages as the WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Robolectric ends each test with Application.onTerminate, which Android never calls on a
     * device and where ZJYXApp.exitApp ends the process: skip it.
     */
    @After
    public void keepProcess() {
        RuntimeEnvironment.application = null;
    }

    static ZJYXApp app() {
        return (ZJYXApp) RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started from the manifest's launch intent. */
    static MainActivity startApp() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (MainActivity) start(MainActivity.class, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that from started last, as Android would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    /** The URL as the WebView hands it to the page's client; true when the app took it. */
    static boolean open(MainActivity activity, String url) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        boolean taken = client.shouldOverrideUrlLoading(activity.webView, url);
        idle();
        return taken;
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work on other threads; false after 10 s. */
    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            LockSupport.parkNanos(20000000);
            idle();
        }
        return true;
    }
}
