package cn.gov.valvavio.app;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.gov.valvavio.app.UploadImgForH5.ImageUploadBridge;

/** Chrome client that answers the page's file inputs through ImageUploadBridge. */
public class FileChooserChromeClient extends WebChromeClient {

    private final ImageUploadBridge bridge;

    public FileChooserChromeClient(ImageUploadBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ImageUploadBridge.uriArrayCallback = filePathCallback;
        this.bridge.showChooser();
        return true;
    }

    /** Hidden openFileChooser forms used by WebView before API 21. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        ImageUploadBridge.uriCallback = uploadMsg;
        this.bridge.showChooser();
    }
}
