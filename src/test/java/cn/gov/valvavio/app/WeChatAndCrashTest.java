/*
 * Runs the app under Robolectric to check WeChat sharing, the handling of WeChat's replies, and
 * the log uploads after a crash or a page error. sent() waits for the next started activity,
 * checks that it targets WeChat's package and rebuilds the share request from its extras, so each
 * share must start one activity before it is read. The tests also depend on state outside the
 * methods: the WXShareHelper singleton, the packages installed in the shadow package manager, and
 * the served and requests collections that come from AppTest.
 */
package cn.gov.valvavio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.os.Bundle;

import cn.gov.valvavio.app.oss.OssUploader;
import cn.gov.valvavio.app.wxapi.*;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.*;

public class WeChatAndCrashTest extends AppTest {

    private static WXMediaMessage sent() {
        Intent[] i = new Intent[1];
        // The lambda can't assign a local variable, so the intent it polls for is kept in a
        // one-element array.
        assertTrue(await(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null));
        assertEquals("com.tencent.mm", i[0].getComponent().getPackageName());
        return new SendMessageToWX.Req(i[0].getExtras()).message;
    }

    private static Bitmap bmp(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** Page and menu shares reach WeChat's entry activity; without WeChat a toast asks to install it. */
    @Test
    public void weChatShares() throws Exception {
        // Sets the private static instance to null, so the next share makes a new helper while
        // WeChat is still uninstalled.
        Field f = WXShareHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MainActivity a = startApp();
        // Drops the activities queued at startup, so the null check below sees only what the share
        // started.
        shadowOf(app()).clearNextStartedActivities();
        open(a, "action://Share?1?0?hello");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Reads the signature the WeChat SDK expects and installs a package with it under WeChat's
        // name, so the SDK accepts it as WeChat.
        f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(p);
        open(a, "action://Share?1?0?hello");
        assertEquals("hello", ((WXTextObject) sent().mediaObject).text);

        // A 2x2 PNG whose pixel (1,1) is red and whose other pixels stay transparent, served at
        // /i.png.
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 1, Color.RED);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        served.put("/i.png", o.toByteArray());
        // The "*#*" in the link comes back as "?" in webpageUrl, and the 2-pixel image comes back
        // as a thumbnail 120 pixels wide.
        open(a, "action://Share?1?2?T?D?http://www.portal.example/p*#*x=1?http://www.portal.example/i.png");
        WXMediaMessage m = sent();
        assertEquals("http://www.portal.example/p?x=1", ((WXWebpageObject) m.mediaObject).webpageUrl);
        assertEquals("T", m.title);
        assertEquals(120, bmp(m.thumbData).getWidth());
        // This share sends the image itself, and its transparent pixels come back white.
        open(a, "action://Share?1?1?T?D?http://www.portal.example/i.png");
        m = sent();
        b = bmp(((WXImageObject) m.mediaObject).imageData);
        assertEquals(Color.WHITE, b.getPixel(0, 0));
        assertEquals(Color.RED, b.getPixel(1, 1));
        assertTrue(requests.contains("GET /i.png "));

        barView(a.findViewById(R.id.mm_bottom_login), 2, 0).performClick();
        idle();
        shareMenu(a).getView(0, null, null).performClick();
        m = sent();
        assertEquals("http://www.portal.example/app/", ((WXWebpageObject) m.mediaObject).webpageUrl);
        assertEquals("三公系统 应用分享", m.title);
    }

    /** WeChat's share and payment results each show their toast and close the entry activity. */
    @Test
    public void weChatResults() {
        startApp();
        // Responses and expected toasts are paired by index; only the second response carries the
        // user-cancel code.
        BaseResp[] rs = {new SendMessageToWX.Resp(), new SendMessageToWX.Resp(), new PayResp()};
        rs[1].errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        String[] want = {"分享成功", "取消分享", "支付成功"};
        for (int i = 0; i < 3; i++) {
            MMessageActV2.Args g = new MMessageActV2.Args();
            g.targetPkgName = app().getPackageName();
            g.targetClassName = WXEntryActivity.class.getName();
            g.content = "weixin://";
            g.bundle = new Bundle();
            rs[i].toBundle(g.bundle);
            MMessageActV2.send(app(), g);
            Intent in = shadowOf(app()).getNextStartedActivity();
            in.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            // The entry activity must finish right after it handles each response.
            assertTrue(start(WXEntryActivity.class, in).isFinishing());
            assertEquals(want[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /** A crash and a page load error upload the log; the crash also schedules the restart. */
    @Test
    public void crashAndPageErrorUploadLogs() throws Exception {
        MainActivity a = startApp();
        // Points the uploader at the local proxy port with placeholder keys, so its PUT is
        // recorded in requests.
        OssUploader.getInstance().ossClient = new OSSClient(app(), "http://127.0.0.1:" + System.getProperty("http.proxyPort"),
                new OSSPlainTextAKSKCredentialProvider("k", "s"));
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertTrue(await(() -> requests.stream().anyMatch(r -> r.startsWith("PUT"))));
        String put = requests.stream().filter(r -> r.startsWith("PUT")).findFirst().get();
        // The object key is a name of digits and dashes, and the body has a line ending in "1.0"
        // followed later by "boom".
        assertTrue(put, put.matches("(?s)PUT /mxyres/mxyun/log/applog/zjyxAPP_exit_[-0-9]+\\.txt .*1\\.0\n.*boom.*"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Besides killing the process, the crash handler schedules an alarm whose intent carries
        // REBOOT set to "reboot".
        PendingIntent pi = shadowOf((AlarmManager) app().getSystemService(Activity.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        assertEquals("reboot", shadowOf(pi).getSavedIntent().getStringExtra("REBOOT"));

        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "net::ERR", "http://x.example");
        assertEquals("请检查网络连接！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The uploaded line joins the error code, the description and the URL with semicolons.
        assertTrue(await(() -> requests.stream().anyMatch(r -> r.contains("WebView:-2;net::ERR;http://x.example"))));
    }
}
