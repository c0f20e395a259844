/*
 * Embeds a camera preview in a FrameLayout and runs a zxing QR reader on every preview frame until
 * one decodes. startCamera opens the camera, makes this view the preview callback and adds a
 * SurfaceView whose creation starts the preview; stopCamera undoes all of this. The first decoded
 * text is wrapped in a Result and posted once to the ResultHandler on the main thread. After that,
 * frames are skipped until the camera is stopped and started again.
 */
package com.kr4.simpleqrscanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Camera preview that decodes each preview frame for a QR code (zxing, on the frame's luminance
 * plane) and hands the first hit to the ResultHandler on the main thread.
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {

    private static final String TAG = "ZBarScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private Camera camera;
    private SurfaceView preview;
    private ResultHandler resultHandler;
    /**
     * Set on the first decode and reset only in startCamera, so one start yields at most one
     * result.
     */
    private boolean resultDelivered;
    private final QRCodeReader reader = new QRCodeReader();

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the back camera; frames are decoded from now on, the preview shows once its surface exists. */
    public void startCamera() {
        // A second call while the camera is open does nothing, which also leaves resultDelivered
        // untouched.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera unavailable", e);
            return;
        }
        // Camera.open() with no argument returns null on a device without a back-facing camera.
        if (camera == null) {
            Log.e(TAG, "No back camera");
            return;
        }
        resultDelivered = false;
        camera.setPreviewCallback(this);

        preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may appear after stopCamera has released the camera, so this check
                // keeps a preview from starting with no camera.
                if (camera == null) {
                    return;
                }
                try {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (IOException e) {
                    Log.e(TAG, "Preview failed", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(preview);
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before release so no further frame reaches onPreviewFrame for a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        removeView(preview);
        preview = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultDelivered) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 starts with the full-size Y (luminance) plane
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        com.google.zxing.Result decoded;
        try {
            decoded = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            // reset clears the reader's state between frames, whether or not this frame decoded.
            reader.reset();
        }
        resultDelivered = true;
        final Result result = new Result(decoded.getText(), BarcodeFormat.QRCODE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultHandler.handleResult(result);
            }
        });
    }
}
