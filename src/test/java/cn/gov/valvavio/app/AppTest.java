package cn.gov.valvavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would and drives its pages as the WebView does. The app's fixed hosts
 * reach a loopback server through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ViewToast.class)
public abstract class AppTest {

    /** Bodies the loopback server gives by path; other paths get 404. */
    final Map<String, byte[]> served = new ConcurrentHashMap<>();

    /** "METHOD path body" of each request the loopback server took. */
    final List<String> requests = new CopyOnWriteArrayList<>();

    private HttpServer server;

    /** The text toast's view that Android builds for a target below 30; Robolectric builds none. */
    @Implements(Toast.class)
    public static class ViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new LinearLayout(context));
            return toast;
        }
    }

    @Before
    public void serve() throws Exception {
        // FileProvider keeps its roots across tests, while each test has its own cache folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            this.requests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = this.served.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        this.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(this.server.getAddress().getPort()));
    }

    /**
     * Robolectric ends each test with Application.onTerminate, which Android never calls on a
     * device and where ZJYXApp.exitApp ends the process: skip it.
     */
    @After
    public void keepProcess() {
        RuntimeEnvironment.application = null;
        this.server.stop(0);
    }

    static ZJYXApp app() {
        return (ZJYXApp) RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started from the manifest's launch intent. */
    static MainActivity startApp() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (MainActivity) start(MainActivity.class, intent);
    }

    /** View k of item i of a menu bar: 0 its icon and text, 1 its badge. */
    static TextView barView(ViewGroup bar, int i, int k) {
        return (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(k);
    }

    /** The items of the share menu open on the activity. */
    static ListAdapter shareMenu(Activity activity) {
        Fragment menu = activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        return ((ListView) ((ViewGroup) menu.getView()).getChildAt(0)).getAdapter();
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
