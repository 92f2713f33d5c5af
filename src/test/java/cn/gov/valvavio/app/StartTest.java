/*
 * Checks the first launch: the app installs CrashHandler as the default uncaught-exception
 * handler, registers the two icon fonts, records the launcher MainActivity, shows the bottom nav
 * bar with the login and top bars hidden, and loads the portal root.
 */
package cn.gov.valvavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.mikepenz.iconics.Iconics;
import com.mxyun.menubar.view.MenuM;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void startShowsNavBarLoadingAndPortal() {
        MainActivity activity = startApp();

        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(Iconics.findFont(activity, "far").getTypeface(activity));
        assertNotNull(Iconics.findFont(activity, "fas").getTypeface(activity));
        assertSame(activity, app().mainActivity);
        MenuM nav = activity.findViewById(R.id.mm_bottom_dh);
        assertTrue(nav.isShown());
        assertEquals("商家", nav.getItemText(4));
        assertFalse(activity.findViewById(R.id.bottomMenubar_login).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.topmenubar).getVisibility());
        assertEquals("http://www.portal.example", lastUrl(activity));
        // The latest dialog at start is the loading dialog, which stays open until the client
        // reports the page finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // onPageFinished is called by hand, as the WebView would call it once the portal root
        // finishes loading.
        org.robolectric.Shadows.shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, lastUrl(activity));
        assertFalse(loading.isShowing());
    }
}
