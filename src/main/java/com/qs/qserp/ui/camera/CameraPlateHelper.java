package com.qs.qserp.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Opens the back camera (android.hardware.Camera) into the preview surface of PlateSurfaceView and
 * releases it when the surface goes away. One instance serves the app (the camera is one device);
 * the view on screen registers itself with setMaskSurfaceView.
 */
public class CameraPlateHelper {
    private static final String TAG = "CameraPlateHelper";
    private static CameraPlateHelper sInstance;

    private PlateSurfaceView mMaskSurfaceView;
    private Camera mCamera;

    public static synchronized CameraPlateHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraPlateHelper();
        }
        return sInstance;
    }

    public void setMaskSurfaceView(PlateSurfaceView maskSurfaceView) {
        mMaskSurfaceView = maskSurfaceView;
    }

    /**
     * Starts the preview on holder, sized width x height (the surface). The preview size is the
     * supported one whose shape is closest to the surface's; a portrait surface turns the picture by
     * 90 degrees. Without a camera or its permission the preview stays black.
     */
    public void openCamera(SurfaceHolder holder, int format, int width, int height, int screenWidth, int screenHeight) {
        releaseCamera();
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                Log.w(TAG, "no back camera");
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes(),
                    width > 0 ? width : screenWidth, height > 0 ? height : screenHeight);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(height > width ? 90 : 0);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera not available: " + e);
            releaseCamera();
        }
        // The mask frame depends on the surface size, which is known only now.
        if (mMaskSurfaceView != null) {
            for (int i = 0; i < mMaskSurfaceView.getChildCount(); i++) {
                mMaskSurfaceView.getChildAt(i).postInvalidate();
            }
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        // Camera sizes are landscape: compare long side / short side.
        double target = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
