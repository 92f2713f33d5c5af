/*
 * Stand-in for the scanner screen of the bundled zxing Android copy (com.zxing.activity.CaptureActivity), kept under
 * stubs/ because no registry serves that copy: it shows the camera preview and decodes the preview frames with zxing
 * core, returning the first code found.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Camera scanner screen. On success it finishes with RESULT_OK and the decoded text in the "result" extra;
 * Back leaves RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** The open camera while the screen is resumed, null otherwise. */
    Camera camera;
    private SurfaceHolder holder;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (holder != null) {
            surfaceCreated(holder);
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // No preview shown; frames are still decoded.
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    /** Decodes one NV21 frame; the first code found ends the screen. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: wait for the next one.
        }
    }
}
