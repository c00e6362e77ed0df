package com.obvavik.sln_core.process;

import android.content.Context;
import android.util.Log;

import com.obvavik.common.StreamHelper;
import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.SLNActivityBase;
import com.obvavik.sln_core.SLNOptions;
import com.obvavik.sln_core.camera.SLNCameraBridgeView;
import com.obvavik.sln_core.user.SLNUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class LiveFaceDetector implements SLNCameraBridgeView.CameraViewListener
{
	private static final String TAG = "Rebel-Tech:SLN";
	/**
	 * holds the face classifier
	 */
	private CascadeClassifier m_faceClassifier;
	/**
	 * the classifier file
	 */
	private File m_cascadeFile;
	private String m_cascadeFileLoc;
	/**
	 * determines how small the detector should pick up
	 */
	private float m_relativeFaceSize = 0.25f;
	/**
	 * reference to owner activity
	 */
	private SLNActivityBase m_owner;
	
	/**
	 * Initializes the face detector
	 * @param owner reference to the owner activity
	 * @param classifierName the classifier name that will be used. This should be a cascade classifier
	 */
	public LiveFaceDetector(SLNActivityBase owner, String classifierName)
	{
		m_owner = owner;
		if(classifierName == null || classifierName.length() == 0)
			m_cascadeFileLoc = "lbpcascade_frontalface.xml";
		else
			m_cascadeFileLoc = classifierName;
	}
	
	/**
	 * sets the min face size relative to the min screen (w or h) dimension
	 * @param faceSize	0.10 will detect faces that are 10% of the min dimesion, 0.25 is a great value
	 */
	public void setMinFaceSize(float faceSize)
	{
		m_relativeFaceSize = faceSize;
	}
	
	/**
	 * False both when no classifier is loaded and when the one loaded is empty.
	 */
	public boolean ready()
	{
		return( !(m_faceClassifier == null || m_faceClassifier.empty()) );
	}
	
	/**
	 * CascadeClassifier loads from a file path, so the raw resource is first copied into the app's
	 * private "cascade" dir. The copy is redone when the file is missing or the user reports a
	 * newer version or a different size. The new size and version are recorded only after a full
	 * copy. On IOException the classifier is left as it was, so ready() stays false on a first
	 * load.
	 */
	public void loadClassifier()
	{
        InputStream ins = null;
        FileOutputStream os = null;
        try
        {
            // load cascade file from application resources
        	File cascadeDir = m_owner.getDir("cascade", Context.MODE_PRIVATE);
            m_cascadeFile = new File(cascadeDir, m_cascadeFileLoc);	
            //get the value of the latest version of the classifier...
            String latestClassifierVersion = m_owner.getResources().getString(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getCascadeVersionID());
            // A null version becomes "" so the update check is never handed null.
            if(latestClassifierVersion == null)
            	latestClassifierVersion = "";
            SLNUser user = m_owner.getSLNUser();
            
            if(!m_cascadeFile.exists() ||
            		user.needClassifierUpdate(latestClassifierVersion, m_cascadeFile.length()))
            {
            	ins = m_owner.getResources().openRawResource(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.face_cascade_classifier());	            
	            os = new FileOutputStream(m_cascadeFile);

	            byte[] buffer = new byte[4096]; int bytesRead;
	            while ((bytesRead = ins.read(buffer)) != -1)
	                os.write(buffer, 0, bytesRead);
	            ins.close();os.close();
	            user.setCurClassifierSize(m_cascadeFile.length());
	            user.setCurClassifierVersion(latestClassifierVersion);
            }
            
            m_faceClassifier = new CascadeClassifier(m_cascadeFile.getAbsolutePath());
            // An empty classifier is dropped to null, so _processFrame skips detection.
            if (m_faceClassifier.empty())
            {
            	Log.e(TAG, "Failed to load cascade classifier");
            	m_faceClassifier = null;
            }
            else
            	Log.i(TAG, "Loaded cascade classifier from " + m_cascadeFile.getAbsolutePath());

            cascadeDir.delete();
       }catch (IOException e){
           e.printStackTrace();
           Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
       }finally{
           StreamHelper.safeCloseStream(ins);
           StreamHelper.safeCloseStream(os);
       }
	}
	
	@Override
	public void onCameraViewStarted(int width, int height)
	{
        // Records the frame size in the options before the owner is notified.
        SLNOptions.setDesiredImgSize(width,height);
        m_owner.onCameraViewStarted();
	}

	@Override
	public void onCameraViewStopped()
	{
	}
	
	/**
	 * processes one frame at a time and returns the rects of faces in the frame
	 * @param source gray frame to search for faces
	 * @return the detected face rects, empty if no classifier is loaded
	 */
	protected MatOfRect _processFrame(Mat source)
	{
	    int minsize = Math.min(source.cols(), source.rows());
	    int mFaceSize = 0;
        if (Math.round(minsize * m_relativeFaceSize) > 0) 
            mFaceSize = Math.round(minsize * m_relativeFaceSize);

        MatOfRect faces = new MatOfRect();
        Mat mGray = new Mat();

        if (m_faceClassifier != null)
        {
        	// equalize the histogram of the frame
        	Imgproc.equalizeHist(source, mGray);
        	//lauch detection of multiple faces
            m_faceClassifier.detectMultiScale(mGray, faces, 1.1, 2, 2, 
                    new Size(mFaceSize, mFaceSize), new Size());
		}
        mGray.release();
        
        return faces;
	}
	
	public MatOfRect processFrameImmediate(Mat source)
	{
		return _processFrame(source);
	}
}
