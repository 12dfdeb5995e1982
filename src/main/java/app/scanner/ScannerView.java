/*
 * Drives the legacy Camera preview on this surface and runs ZXing's MultiFormatReader on preview
 * frames until one decodes. startCamera opens the camera if needed and attaches the surface when
 * it is already valid; otherwise surfaceCreated attaches it later. The delivered flag, cleared by
 * startCamera and set on the first decode, makes onPreviewFrame ignore later frames. stopCamera,
 * also called from surfaceDestroyed, halts the preview, and releaseCamera frees the device.
 */
package app.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the camera preview and decodes its frames. Each startCamera hands at most one result to
 * the ResultHandler; stop and release may be called any number of times.
 */
@SuppressWarnings("deprecation")
public class ScannerView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private ResultHandler resultHandler;
    /**
     * Set after the first successful decode; only startCamera clears it.
     */
    private boolean delivered;
    /**
     * Read once per startCamera; every frame is decoded with this size, so it must match the
     * frames the camera sends.
     */
    private Camera.Size previewSize;
    private final MultiFormatReader reader = new MultiFormatReader();

    public interface ResultHandler {
        void handleResult(ScanResult result);
    }

    public ScannerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        delivered = false;
        try {
            if (camera == null) {
                // Reuses a camera kept open after stopCamera; a new one is opened only on first
                // start or after releaseCamera.
                camera = Camera.open();
            }
            // Camera.open returns null on a device without a back-facing camera.
            if (camera == null) {
                return;
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            // If the surface is not ready yet, surfaceCreated attaches it and starts the preview
            // then.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(getHolder());
            }
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving while the preview is
            // stopping.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (delivered || resultHandler == null || data == null) {
            return;
        }
        try {
            // Uses the whole frame, with no crop and no mirroring; only the luminance plane is
            // read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0,
                    previewSize.width, previewSize.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before calling the handler, so frames arriving during or after it are dropped.
            delivered = true;
            resultHandler.handleResult(new ScanResult(result.getText(), result.getBarcodeFormat()));
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Clears the reader's state after every attempt, success or not, so the next frame
            // starts fresh.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview but keeps the camera open; a later surfaceCreated restarts the preview
        // on it.
        stopCamera();
    }
}
