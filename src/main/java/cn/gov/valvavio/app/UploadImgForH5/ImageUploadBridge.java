package cn.gov.valvavio.app.UploadImgForH5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import cn.gov.valvavio.app.MainActivity;

import java.io.File;

/**
 * Lets the page's file input take a photo or pick an image/file; MainActivity.onActivityResult
 * hands the result (request codes 272 photo, 273 image, 274 file, 275 cancelled) to the pending callback.
 */
public class ImageUploadBridge {

    /** Pending callback of the old openFileChooser form. */
    public static ValueCallback<Uri> uriCallback;
    /** Pending callback of onShowFileChooser. */
    public static ValueCallback<Uri[]> uriArrayCallback;
    /** Path of the photo being taken (or of the last picked file). */
    public static String imagePath;

    private final Activity activity;

    public ImageUploadBridge(Activity activity) {
        this.activity = activity;
    }

    /** Asks the user for the source of the file; cancelling answers the page with null. */
    public void showChooser() {
        new AlertDialog.Builder(this.activity)
                .setItems(new String[]{"拍照", "相册", "文件"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            pick("image/*", 273);
                        } else {
                            pick("*/*", 274);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    private void takePhoto() {
        if (!((MainActivity) this.activity).checkCameraAndStoragePermission()) {
            cancel();
            return;
        }
        File dir = this.activity.getExternalCacheDir() != null ? this.activity.getExternalCacheDir() : this.activity.getCacheDir();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        imagePath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.activity, "cn.gov.valvavio.app.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, 272);
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        start(Intent.createChooser(intent, null), requestCode);
    }

    private void start(Intent intent, int requestCode) {
        try {
            this.activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    /** Answers the page with null through MainActivity (request 275 clears the callbacks). */
    private void cancel() {
        ((MainActivity) this.activity).onActivityResult(275, Activity.RESULT_CANCELED, null);
    }
}
