package com.android.bc.Zxing.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera while the scan page shows: opens it onto the preview surface, hands preview
 * frames and focus results to the decode handlers, and switches the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static final String TAG = "CameraManager";
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 720;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    public interface CameraManagerDelegate {
        /**
         * The camera turned out to be missing or refused while opening; the page updates its hint.
         */
        void onCameraPermissionViewUpdated();
    }

    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private Rect mFramingRect;
    private Point mPreviewSize;
    private boolean mPreviewing;
    private boolean mIsHasCamera = true;
    private CameraManagerDelegate mDelegate;

    private Handler mPreviewHandler;
    private int mPreviewMessage;
    private Handler mAutoFocusHandler;
    private int mAutoFocusMessage;

    private final Camera.PreviewCallback mPreviewCallback = (data, camera) -> {
        Handler handler = mPreviewHandler;
        if (handler != null && mPreviewSize != null) {
            handler.obtainMessage(mPreviewMessage, mPreviewSize.x, mPreviewSize.y, data).sendToTarget();
            mPreviewHandler = null;
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = (success, camera) -> {
        Handler handler = mAutoFocusHandler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(mAutoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            mAutoFocusHandler = null;
        }
    };

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        mContext = context;
        mIsHasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void setCameraManagerDelegate(CameraManagerDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * False when the phone has no camera or the last attempt to open it failed.
     */
    public boolean getIsHasCamera() {
        return mIsHasCamera;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                mCamera = null;
            }
            if (mCamera == null) {
                mIsHasCamera = false;
                if (mDelegate != null) {
                    mDelegate.onCameraPermissionViewUpdated();
                }
                throw new IOException("camera can not be opened");
            }
            mIsHasCamera = true;
            mCamera.setPreviewDisplay(holder);
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            mPreviewSize = size == null ? null : new Point(size.width, size.height);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
            mFramingRect = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewHandler = null;
            mAutoFocusHandler = null;
            mPreviewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message what, with width, height and the data.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = what;
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mAutoFocusHandler = handler;
            mAutoFocusMessage = what;
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "requestAutoFocus: " + e.getMessage());
            }
        }
    }

    /**
     * Turns the torch on.
     */
    public void on() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void off() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setTorch(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * The square in the middle of the screen where the code has to be, in screen pixels.
     */
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            mFramingRect = new Rect(left, top, left + size, top + size);
        }
        return mFramingRect;
    }

    /**
     * The camera frame is landscape while the screen is portrait, so the data is read whole and
     * rotated by the decoder; here the frame is cropped to the part under the framing square.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The frame arrives already turned upright, so screen axes map straight to frame axes.
        int left = frame.left * width / Math.max(1, metrics.widthPixels);
        int top = frame.top * height / Math.max(1, metrics.heightPixels);
        int cropWidth = frame.width() * width / Math.max(1, metrics.widthPixels);
        int cropHeight = frame.height() * height / Math.max(1, metrics.heightPixels);
        if (left + cropWidth > width || top + cropHeight > height || cropWidth <= 0 || cropHeight <= 0) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }
}
