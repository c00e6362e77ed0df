/*
 * Opens an android.hardware.Camera when the base view calls connectCamera, and releases it in
 * disconnectCamera. Connecting finds an id from mCameraIndex and picks the largest supported
 * preview size that fits. It then lets finalizeCameraParameters adjust the parameters and records
 * the size the camera actually took in mFrameWidth and mFrameHeight. Only after that does it start
 * the preview on this view's holder. toggleCamera flips mCameraIndex by the facing of the last
 * camera opened and has the base view reconnect.
 */
package com.obvavik.sln_core.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Camera bridge over android.hardware.Camera: opens the chosen camera, picks the preview size and
 * shows the preview on the view's surface.
 */
@SuppressWarnings("deprecation")
public class SLNNativeCameraImpl extends SLNCameraBridgeView
{
    private static final String TAG = "Rebel-Tech:SLN";

    protected Camera mCamera;
    /** The focus mode the camera opened with. */
    protected String m_defaultFocusMode;
    /**
     * Stays -1 until a camera opens and is set only after Camera.open succeeds; disconnectCamera
     * leaves it as it is, so isActiveCameraFront reports the last camera opened.
     */
    private int mOpenCameraId = -1;

    public SLNNativeCameraImpl(Context context, int cameraId)
    {
        super(context, cameraId);
    }

    public SLNNativeCameraImpl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Hook for the last word on the parameters before they are set on the camera. */
    public void finalizeCameraParameters(Camera.Parameters params)
    {
    }

    @Override
    protected boolean connectCamera(int width, int height)
    {
        int id = findCameraId();
        // With no matching camera, returning false leaves the base view stopped, and its listener
        // hears nothing.
        if (id < 0)
            return false;
        try
        {
            mCamera = Camera.open(id);
            mOpenCameraId = id;

            Camera.Parameters params = mCamera.getParameters();
            // A null size, when nothing fits, leaves the camera's own preview size in place.
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes(), width, height);
            if (size != null)
                params.setPreviewSize(size.width, size.height);
            // Read before the hook runs, so it holds the camera's mode and not one the hook sets.
            m_defaultFocusMode = params.getFocusMode();
            finalizeCameraParameters(params);
            mCamera.setParameters(params);

            // Read back after setParameters, so the frame size the listener gets is what the
            // camera accepted.
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mFrameWidth = previewSize.width;
            mFrameHeight = previewSize.height;

            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            return true;
        }
        catch (IOException | RuntimeException e)
        {
            Log.e(TAG, "Camera " + id + " failed to start: " + e);
            // Releases a camera opened before the failure, so a later connect can open it again.
            disconnectCamera();
            return false;
        }
    }

    @Override
    protected void disconnectCamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The largest supported size within the view and mMaxWidth / mMaxHeight. */
    protected Camera.Size choosePreviewSize(List<Camera.Size> sizes, int width, int height)
    {
        // Example: a 1280x720 view with mMaxWidth 640 and mMaxHeight 0 gives bounds of 640x720;
        // from 320x240, 640x480 and 800x600 the result is 640x480, because 800 is too wide.
        int maxW = (mMaxWidth > 0) ? Math.min(width, mMaxWidth) : width;
        int maxH = (mMaxHeight > 0) ? Math.min(height, mMaxHeight) : height;
        Camera.Size best = null;
        if (sizes != null)
        {
            for (Camera.Size size : sizes)
            {
                // The strict comparison keeps the earlier of two sizes with the same area.
                if (size.width <= maxW && size.height <= maxH
                        && (best == null || size.width * size.height > best.width * best.height))
                    best = size;
            }
        }
        return best;
    }

    private int findCameraId()
    {
        int count = Camera.getNumberOfCameras();
        if (mCameraIndex == CAMERA_ID_ANY)
            return (count > 0) ? 0 : -1;

        // Any index other than CAMERA_ID_ANY and CAMERA_ID_FRONT searches for a back-facing
        // camera; the first id with the wanted facing wins.
        int facing = (mCameraIndex == CAMERA_ID_FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }

    public boolean isActiveCameraFront()
    {
        if (mOpenCameraId < 0)
            return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mOpenCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isSecondCameraAvailable()
    {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean isAutoflashSupported()
    {
        if (mCamera == null)
            return false;
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_AUTO);
    }

    /** Switches between the back and the front camera and reconnects if the camera runs. */
    public void toggleCamera()
    {
        // If no camera has opened yet, isActiveCameraFront is false and the front camera is
        // chosen; while the view is stopped, restartCamera does nothing and the new index applies
        // at the next connect.
        mCameraIndex = isActiveCameraFront() ? CAMERA_ID_BACK : CAMERA_ID_FRONT;
        restartCamera();
    }
}
