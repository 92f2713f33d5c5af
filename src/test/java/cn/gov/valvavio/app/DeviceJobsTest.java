/*
 * Drives the app's device jobs end to end: the page's file chooser, the QR scanner and Bluetooth
 * printing. Each test starts the launcher MainActivity and triggers a job the way the page would,
 * either through the WebChromeClient's file chooser or through an action: URL passed to open. It
 * then plays the started child activity or dialog by hand and feeds its result back through
 * onActivityResult. The scanner and printer tests push real data through the device shadows: a
 * camera frame that carries a QR code, and a paired Bluetooth device whose socket output is read
 * on a helper thread. Results are checked as the last loaded JavaScript URL, the Uris handed to
 * the page's callback, or the raw bytes the printer receives.
 */
package cn.gov.valvavio.app;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ListView;

import cn.gov.valvavio.app.UploadImgForH5.ImageUploadBridge;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.wx.test.DeviceListActivity;

public class DeviceJobsTest extends AppTest {

    /** Page file input: a picked file: or content: Uri, a cancelled photo or dialog. */
    @Test
    public void fileChooserAnswersPage() throws Exception {
        MainActivity a = startApp();
        List<Uri> got = new ArrayList<>();
        // The callback records the first Uri of each answer, or null when the page is answered
        // with null, so got holds every answer in order.
        ValueCallback<Uri[]> cb = v -> got.add(v == null ? null : v[0]);
        AlertDialog d = choose(a, cb);
        // The chooser offers three items; item 2 starts a file pick wrapped in a chooser intent,
        // and the inner pick intent is read from EXTRA_INTENT.
        assertArrayEquals(new String[]{"拍照", "相册", "文件"}, shadowOf(d).getItems());
        shadowOf(d).clickOnItem(2);
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(274, r.requestCode);
        Intent pick = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and MIME type are joined so that one assertion checks both: a GET_CONTENT for any
        // type.
        assertEquals(Intent.ACTION_GET_CONTENT + "*/*", pick.getAction() + pick.getType());
        File f = File.createTempFile("upl", ".txt");
        a.onActivityResult(274, RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        choose(a, cb);
        Uri c = Uri.parse("content://docs/1");
        // The content: Uri gets a registered stream so the app can copy its three bytes; the
        // copy's file Uri becomes the second answer, which is checked by reading that file at the
        // end.
        shadowOf(a.getContentResolver()).registerInputStream(c, new ByteArrayInputStream("abc".getBytes()));
        a.onActivityResult(274, RESULT_OK, new Intent().setData(c));

        // With camera and storage already granted, item 0 starts the camera activity under request
        // code 272 straight away.
        shadowOf(app()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        shadowOf(choose(a, cb)).clickOnItem(0);
        assertEquals(272, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A cancelled photo answers the page with null and clears the shared uriArrayCallback in
        // ImageUploadBridge.
        a.onActivityResult(272, RESULT_CANCELED, null);
        assertNull(ImageUploadBridge.uriArrayCallback);
        // Cancelling the dialog itself also answers null; idle lets the cancel listener run first.
        choose(a, cb).cancel();
        idle();
        // Four answers in order: the picked file Uri, the copied content, null for the cancelled
        // photo and null for the cancelled dialog.
        assertEquals(Arrays.asList(Uri.fromFile(f), got.get(1), null, null), got);
        assertEquals("abc", new String(Files.readAllBytes(new File(got.get(1).getPath()).toPath())));
        assertNull(ImageUploadBridge.uriArrayCallback);
    }

    /** qrcodeReader: the decoded QR text goes escaped to the page's callback. */
    @Test
    public void scannerCallsPage() throws Exception {
        MainActivity a = startApp();
        // The text after "?" names the page function that receives the scanned text.
        open(a, "action://qrcodeReader?onScan");
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, r.requestCode);
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        CaptureActivity c = start(CaptureActivity.class, r.intent);
        // A blank frame decodes to nothing, so the capture activity keeps running.
        scan(c, null);
        assertFalse(c.isFinishing());
        // The text holds a quote and a newline so that the escaping can be checked.
        scan(c, "it's\nok");
        assertEquals(RESULT_OK, shadowOf(c).getResultCode());
        Intent res = shadowOf(c).getResultIntent();
        a.onActivityResult(0, RESULT_OK, res);
        // The quote becomes \' and the newline becomes \n inside a single-quoted script string, so
        // the page gets one call carrying the exact text.
        assertEquals("javascript:onScan('it\\'s\\nok');", lastUrl(a));

        // A callback name that carries other script is refused: feeding the same result again
        // leaves the last loaded URL unchanged.
        open(a, "action://qrcodeReader?alert(1)//");
        a.onActivityResult(0, RESULT_OK, res);
        assertEquals("javascript:onScan('it\\'s\\nok');", lastUrl(a));
    }

    /** A queued BTPrintTextAndBar picks and connects the paired printer and prints on OK; then BTPrintTest. */
    @Test
    public void bluetoothPrinting() throws Exception {
        MainActivity a = startApp();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        // One enabled adapter with one bonded device named P58 gives the device list exactly one
        // row.
        BluetoothDevice dev = ba.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setName("P58");
        shadowOf(ba).setBondedDevices(Set.of(dev));
        // No printer is connected yet, so the app first starts the device list under request code
        // 1 and keeps the print job for later.
        open(a, "action://BTPrintTextAndBar?1?标题?1?0?28?内容?0");
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        DeviceListActivity dl = start(DeviceListActivity.class, r.intent);
        ListView list = (ListView) ((ViewGroup) dl.findViewById(android.R.id.content)).getChildAt(0);
        // Each row shows the device's name and address on two lines.
        assertEquals("P58\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(RESULT_OK, shadowOf(dl).getResultCode());
        a.onActivityResult(1, RESULT_OK, shadowOf(dl).getResultIntent());
        // Connecting runs off the main thread, so await keeps running the looper until the confirm
        // dialog naming the printer appears.
        assertTrue(await(() -> "已连接【P58】，\n确定要立即打印单据吗？".equals(String.valueOf(shadowOf(getLatestAlertDialog()).getMessage()))));

        // Robolectric's shadow socket for this device offers a sink stream that yields whatever
        // the app writes to the socket.
        var in = ((ShadowBluetoothSocket) Shadow.extract(dev.createRfcommSocketToServiceRecord(null))).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // A reader thread copies the sink into got in chunks of up to 999 bytes while the app
        // writes.
        Thread t = new Thread(() -> {
            byte[] b = new byte[999];
            try {
                for (int n; (n = in.read(b)) > 0; ) {
                    got.write(b, 0, n);
                }
            } catch (Exception e) {
            }
        });
        t.start();
        // Confirming the dialog sends the queued job to the connected printer.
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected bytes are the control prefix the app sends, then the title and content as
        // GB2312, then two newlines; ISO-8859-1 keeps one char per byte for the comparison.
        String text = "\u001b@\u001bM\0\u001d!\0\u001ba\0\u001b3\u001c" + gb("标题\n内容") + "\n\n";
        assertTrue(await(() -> got.toString(ISO_8859_1).equals(text)));

        got.reset();
        // The test print uses the connection that is already open, so no device list is started.
        open(a, "action://BTPrintTest");
        assertTrue(await(() -> got.toString(ISO_8859_1).endsWith("123456789012\n\n")));
        String s = got.toString(ISO_8859_1);
        // Only the start, one inner block and the end of the test receipt are checked.
        assertTrue(s.startsWith("\u001b@\u001bM\0\u001d!\0\u001ba\1\u001b3\u001c" + gb("某某商行\n")));
        assertTrue(s.contains("\u001bM\0\u001d!\1\u001ba\1\u001b3\u001c" + gb("销售单\n")));
        t.interrupt();
    }

    /**
     * Calls onShowFileChooser as the WebView would, with null params, and returns the dialog it
     * opens.
     */
    private static AlertDialog choose(MainActivity a, ValueCallback<Uri[]> cb) {
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, cb, null);
        return getLatestAlertDialog();
    }

    /** Feeds the camera a 640x480 frame, blank or with the text's QR code. */
    private static void scan(CaptureActivity c, String text) throws Exception {
        // A 640x480 YUV 4:2:0 frame: 307200 luma bytes, then half as many chroma bytes, 460800 in
        // all; chroma is set to neutral and luma to white.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 128);
        Arrays.fill(f, 0, 640 * 480, (byte) 255);
        if (text != null) {
            // The code is drawn as a 300x300 matrix of modules.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int i = 0; i < 90000; i++) {
                if (m.get(i % 300, i / 300)) {
                    // Each dark module turns its luma byte black at column x+170 and row y+90,
                    // which centres the code: (640-300)/2 = 170 and (480-300)/2 = 90.
                    f[(i / 300 + 90) * 640 + i % 300 + 170] = 0;
                }
            }
        }
        // The frame goes straight into the preview callback of the activity's own camera field.
        shadowOf((Camera) ReflectionHelpers.getField(c, "camera")).invokePreviewCallback(f);
    }

    private static String gb(String s) throws Exception {
        // Turns the GB2312 bytes into ISO-8859-1 chars, one char per byte, to match the printer
        // output as read.
        return new String(s.getBytes("GB2312"), ISO_8859_1);
    }
}
