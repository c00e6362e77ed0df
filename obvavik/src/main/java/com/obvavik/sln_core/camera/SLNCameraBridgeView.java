package com.obvavik.sln_core.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvavik.sln_core.R;

/**
 * Surface that runs a camera while it is enabled, visible and its surface exists. Entering that
 * state connects the camera and tells the listener the frame size; leaving it disconnects the
 * camera and tells the listener it stopped.
 */
public abstract class SLNCameraBridgeView extends SurfaceView implements SurfaceHolder.Callback
{
    public static final int CAMERA_ID_ANY = -1;
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    public interface CameraViewListener
    {
        public void onCameraViewStarted(int width, int height);
        public void onCameraViewStopped();
    }

    protected int mFrameWidth;
    protected int mFrameHeight;
    /** Largest preview size allowed; 0 means no bound beyond the view. */
    protected int mMaxWidth;
    protected int mMaxHeight;
    protected int mCameraIndex = CAMERA_ID_ANY;

    private boolean mEnabled;
    private boolean mSurfaceExist;
    private boolean mStarted;
    private CameraViewListener mListener;

    public SLNCameraBridgeView(Context context, int cameraId)
    {
        super(context);
        mCameraIndex = cameraId;
        getHolder().addCallback(this);
    }

    public SLNCameraBridgeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CameraBridgeViewBase);
        mCameraIndex = styledAttrs.getInt(R.styleable.CameraBridgeViewBase_camera_id, CAMERA_ID_ANY);
        styledAttrs.recycle();
        getHolder().addCallback(this);
    }

    public void setCameraViewListener(CameraViewListener listener)
    {
        mListener = listener;
    }

    public void enableView()
    {
        mEnabled = true;
        checkCurrentState();
    }

    public void disableView()
    {
        mEnabled = false;
        checkCurrentState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (mSurfaceExist && mStarted)
        {
            // the surface changed size: restart the camera on it
            mSurfaceExist = false;
            checkCurrentState();
        }
        mSurfaceExist = true;
        checkCurrentState();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mSurfaceExist = false;
        checkCurrentState();
    }

    /** Disconnects and connects again, so that a new camera choice takes effect. */
    protected void restartCamera()
    {
        if (mStarted)
        {
            onEnterStoppedState();
            onEnterStartedState();
        }
    }

    private void checkCurrentState()
    {
        boolean bShouldRun = mEnabled && mSurfaceExist && getVisibility() == VISIBLE;
        if (bShouldRun && !mStarted)
            onEnterStartedState();
        else if (!bShouldRun && mStarted)
            onEnterStoppedState();
    }

    private void onEnterStartedState()
    {
        mStarted = connectCamera(getWidth(), getHeight());
        if (mStarted && mListener != null)
            mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
    }

    private void onEnterStoppedState()
    {
        mStarted = false;
        disconnectCamera();
        if (mListener != null)
            mListener.onCameraViewStopped();
    }

    /** Opens the camera and starts its preview on this surface; false when that failed. */
    protected abstract boolean connectCamera(int width, int height);

    protected abstract void disconnectCamera();
}
