/*
 * Extends the native camera view with color effects, preview-resolution switching, still capture
 * to a fixed temp JPEG, and picture-size matching. takePicture switches to auto flash and default
 * focus when auto flash is enabled, captures, writes the JPEG bytes, restores continuous-video
 * focus and turns flash off, then notifies the listener. Parameter changes follow a get, modify,
 * setParameters sequence on mCamera, because edits to a Parameters object apply only once set
 * back.
 */
package com.obvavik.sln_core.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.obvavik.common.StreamHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class SLNCameraView extends SLNNativeCameraImpl
{
    public static interface PictureReadyListener
    {
        public void onPictureReady(File filename, boolean bFromFrontCam);
    }
    
    /**
     * When true, finalizeCameraParameters sets the picture size closest to the view's own
     * dimensions.
     */
    boolean m_bMatchPictureToView;
    boolean m_bAutoFlashOn;
    
    /**
     * A single file in the private temp_images directory, overwritten by every capture.
     */
    File m_tempPicFile;
    
    // Constructors
    public SLNCameraView(Context context, int baseCameraId)
    {
        super(context, baseCameraId);
        initClass();
    }

    public SLNCameraView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initClass();
    }

    private void initClass()
    {
        m_bMatchPictureToView = false;
        m_bAutoFlashOn = false;

        File tempPicDir = getContext().getDir("temp_images", Context.MODE_PRIVATE);
        m_tempPicFile = new File(tempPicDir, "cur_frame.jpg");
    }
    
    public void setMatchPictureToView(boolean bMatch) {
    	m_bMatchPictureToView = bMatch;
    }
    
    public void setTurnOnAutoFlash(boolean bTurnOn) {
    	m_bAutoFlashOn = bTurnOn;
    }

    public boolean isMatchPictureToView() {
    	return m_bMatchPictureToView;
    }

    public boolean isAutoFlashOn() {
        return m_bAutoFlashOn;
    }
    
    /**
     * Touches only the picture size, and only while matching is on.
     */
    @Override
    public void finalizeCameraParameters(Camera.Parameters params) {
    	if(isMatchPictureToView()) {
    		matchPictureResToView(params);
    	}
    }

    /**** Effects API ****/
    public List<String> getEffectList() {
        return mCamera.getParameters().getSupportedColorEffects();
    }

    public boolean isEffectSupported() {
        // A null color effect is treated as effects being unsupported on this camera.
        return (mCamera.getParameters().getColorEffect() != null);
    }

    public String getEffect() {
        return mCamera.getParameters().getColorEffect();
    }

    public void setEffect(String effect) {
        Camera.Parameters params = mCamera.getParameters();
        params.setColorEffect(effect);
        mCamera.setParameters(params);
    }
    /**** End Effects API****/

    /**** Resolution API ****/
    public List<Camera.Size> getResolutionList() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * The chosen width and height are stored in mMaxWidth and mMaxHeight before connectCamera runs
     * again at the view's current size.
     */
    public void setPreviewResolution(Camera.Size resolution) {
        disconnectCamera();
        mMaxHeight = resolution.height;
        mMaxWidth = resolution.width;
        connectCamera(getWidth(), getHeight());
    }

    public Camera.Size getPreviewResolution() {
        return mCamera.getParameters().getPreviewSize();
    }
    /**** End Resolution API****/

    /**** Picture API ****/
    public void takePicture(final PictureReadyListener listener)
    {
        // Runs after the JPEG is ready. If the write fails, the error is printed and the stream
        // closed, but focus and flash are still restored and the listener is still called with the
        // same file. Preview is restarted because Android stops it after a capture.
        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(m_tempPicFile);
                    out.write(data);
                    out.close();
                    mCamera.startPreview();

                } catch (Exception e) {
                    e.printStackTrace();
                    StreamHelper.safeCloseStream(out);
                }
                
                Camera.Parameters params = mCamera.getParameters();
                setAutoFocusMode(params, true);
                changeFlashMode(params, false);
                mCamera.setParameters(params);
                mCamera.startPreview();

                listener.onPictureReady(m_tempPicFile, isActiveCameraFront());
            }
        };

        // These changes last only for this shot; the callback switches back to continuous-video
        // focus with flash off.
        if(isAutoFlashOn()) {
            Camera.Parameters params = mCamera.getParameters();
            setAutoFocusMode(params, false);
            changeFlashMode(params, true);
            mCamera.setParameters(params);
        }

        // Shutter and raw callbacks are null, so only the JPEG callback fires.
        mCamera.takePicture(null, null, pictureCallback);
    }
    /**** End Picture API****/

    /**** Camera param management API ****/
    protected void matchPictureToPreview(Camera.Parameters params) {
    	Camera.Size size = getPreviewResolution();
    	matchPictureResolution(params, size.width, size.height);
    }
    
    protected void matchPictureResToView(Camera.Parameters params) {
    	matchPictureResolution(params, getWidth(), getHeight());
    }

    protected void matchPictureResolution(Camera.Parameters params, int w, int h)
    {
    	// Landscape (ratio above 1) compares heights, otherwise widths. For example, with a
    	// 1280x720 view, 1920x1080 differs by 360 and 1280x720 by 0, so 1280x720 wins. A strict
    	// less-than keeps the first size on ties.
    	float ar = ((float)w) / h;
    	
        // Candidates come from the camera's current parameters, not from params, which only
        // receives the result.
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
        Camera.Size bestFit = null;
        int minDist = Integer.MAX_VALUE;
        
        for(Camera.Size size : sizes) {
        	int dist;
        	if(ar > 1.0f)
        		dist = Math.abs(size.height - h); 
        	else
        		dist = Math.abs(size.width - w);
        	
        	if(dist < minDist) {
        		minDist = dist;
        		bestFit = size;
        	}
        }
        
        // Null only when no sizes are listed, in which case params is left unchanged.
        if(bestFit != null) {
        	params.setPictureSize(bestFit.width, bestFit.height);
        }
    }

    /**
     * Auto flash when enabled, off otherwise. Nothing changes if there is no camera or the device
     * lacks that mode.
     */
    protected void changeFlashMode(Camera.Parameters params, boolean bEnable)
    {
        if(mCamera != null) {
            String mode;
            if(bEnable) {
                mode = Camera.Parameters.FLASH_MODE_AUTO;
            } else {
                mode = Camera.Parameters.FLASH_MODE_OFF;
            }

            if(isFlashModeSupported(mode))
                params.setFlashMode(mode);
        }
    }

    protected void changeFocusMode(Camera.Parameters params, String focusMode)
    {
        if(isFocusModeSupported(focusMode))
            params.setFocusMode(focusMode);
    }

    /**
     * If continuous-video focus is unsupported, nothing changes in either case. With false, focus
     * returns to m_defaultFocusMode, but only if that mode is supported.
     */
    @TargetApi(9)
    protected void setAutoFocusMode(Camera.Parameters params, boolean bContinuousVideo)
    {
        if(isFocusModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            if(bContinuousVideo) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if(isFocusModeSupported(m_defaultFocusMode)){
                params.setFocusMode(m_defaultFocusMode);
            }
        }
    }

    /**
     * Only records the preference; it is applied at the next takePicture.
     */
    public void attemptEnableAutoFlash(boolean bEnable)
    {
        setTurnOnAutoFlash(bEnable);
    }

    public boolean isFlashModeSupported(String flashMode)
    {
        boolean bFlashModeFound = false;
        if(mCamera != null)
        {
            List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
            // A null list counts as no flash support, so the result is false.
            if(flashModes != null)
            {
                for(String mode : flashModes)
                {
                    // Exact string match; compareTo returning 0 means the strings are equal.
                    if(flashMode.compareTo(mode) == 0) {
                        bFlashModeFound = true;
                        break;
                    }
                }
            }
        }
        return bFlashModeFound;
    }

    public boolean isFocusModeSupported(String focusMode)
    {
        boolean bFocusModeFound = false;
        if(mCamera != null)
        {
            List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
            // A null list counts as no focus support.
            if(focusModes != null)
            {
                if(focusModes.contains(focusMode))
                    bFocusModeFound = true;
            }
        }
        return bFocusModeFound;
    }
    /**** End Camera param management API ****/

    public void goFullScreen()
    {
        // Picks the preview size with the largest pixel area; for example, 1280x720 (921600) beats
        // 640x480 (307200). An empty list returns with no change, and ties keep the earlier size.
        List<Camera.Size> res = getResolutionList();
        if(res.size() < 1)
            return;

        Camera.Size max = res.get(0);
        for(Iterator<Camera.Size> iter = res.iterator(); iter.hasNext();){
            Camera.Size cur = iter.next();
            if(cur.width * cur.height > max.width * max.height)
                max = cur;
        }
        setPreviewResolution(max);
    }
}
