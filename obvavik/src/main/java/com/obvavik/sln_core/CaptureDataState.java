package com.obvavik.sln_core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;

import com.obvavik.sln_core.common.BinaryFlagHelper;
import com.obvavik.sln_core.process.FaceRecognizerPP;
import com.obvavik.sln_core.process.LiveFaceDetector;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Holds one image's capture data (preview, full file or external bitmap, detected faces and
 * ratings) plus a bitmask of what is still awaited.
 */
public class CaptureDataState 
{
	//states to keep track of where we are in processing each image....
	public static final int STATE_NORMAL = 0x0;
	/**
	 * Flags are separate bits so waits combine; waiting for preview and full gives 0x3.
	 * STATE_NORMAL means no bit is set.
	 */
	public static final int STATE_WAITING_FOR_PREVIEW = 0x1;
	public static final int STATE_WAITING_FOR_FULL = 0x2;	
	public static final int STATE_WAITING_FOR_GALLERY = 0x4;


	//normal values
	protected Mat m_previewRGBA; 
	protected File m_fullImage;
	protected Rect[] m_faces;
	protected float[] m_ratings;
	/**
	 * -1 means no face is selected.
	 */
	protected int m_selectedFaceID;
	//and secondary values to control our local non-static caches
	protected Bitmap m_externalImg; //non-null if face is not coming from local camera
	/**
	 * Size of the grayscale image the faces were detected on; m_faces coordinates are relative to
	 * it.
	 */
	protected Point m_detectImgSize;
	//and state
	protected int m_state;

	
	public CaptureDataState() 
	{
		super();
		m_previewRGBA = null;
		m_fullImage = null;
		m_faces = null;
		m_ratings = null;
		m_externalImg = null;
		m_detectImgSize = new Point(0,0);
		
		m_state = STATE_NORMAL;
		m_selectedFaceID = -1; 
		
	}


	public void setWaitingForPreview() 
	{
		m_state = BinaryFlagHelper.addFlag(m_state, STATE_WAITING_FOR_PREVIEW);
	}


	public void setWaitingForFull() 
	{
		m_state = BinaryFlagHelper.addFlag(m_state, STATE_WAITING_FOR_FULL);

	}


	public void setWaitingForGallery(boolean bWaiting) 
	{
		if(bWaiting)
		{
			m_state = BinaryFlagHelper.addFlag(m_state, STATE_WAITING_FOR_GALLERY);
		}
		else
		{
			m_state = BinaryFlagHelper.removeFlag(m_state, STATE_WAITING_FOR_GALLERY);
		}
	}


	public boolean isWaitingForPreview()
	{
		return BinaryFlagHelper.hasFlag(m_state, STATE_WAITING_FOR_PREVIEW);
	}


	public boolean isWaitingForFull() 
	{
		return BinaryFlagHelper.hasFlag(m_state, STATE_WAITING_FOR_FULL);
	}


	public boolean isWaitingForGallery() 
	{
		return BinaryFlagHelper.hasFlag(m_state, STATE_WAITING_FOR_GALLERY);
	}


	public boolean isStateNormal()
	{
		return m_state == STATE_NORMAL;
	}


	public Point getDetectImgSize() 
	{
		return m_detectImgSize;
	}


	/**
	 * Decoded from the full image file on first request and cached until clearPreviewImage. imread
	 * yields BGR, converted in place to RGBA. Null when the file can't be decoded.
	 */
	public Mat getPreviewRGBA() 
	{
		if( m_previewRGBA == null && hasFullImage() )
		{
			m_previewRGBA = Highgui.imread(this.getFullImage().getAbsolutePath());
			// imread gives an empty matrix for a missing or undecodable file.
			if( m_previewRGBA.empty() )
				m_previewRGBA = null;
			else
			{
				Imgproc.cvtColor(m_previewRGBA, m_previewRGBA, Imgproc.COLOR_BGR2RGBA);
			}
		}

		return m_previewRGBA;
	}

	
	public File getFullImage() 
	{
		return m_fullImage;
	}


	public Rect[] getFaces()
	{
		return m_faces;
	}


	public float[] getRatings()
	{
		return m_ratings;
	}


	public int getSelectedFaceID() 
	{
		return m_selectedFaceID;
	}


	public void setSelectedFace( int iFaceID) 
	{
		m_selectedFaceID = iFaceID;
	}


	/**
	 * Only a non-null value clears the waiting flag; passing null leaves it as it was.
	 * setFullImage and setExternalImage follow the same rule.
	 */
	public void setPreviewRGBA(Mat previewRGBA) 
	{
		m_previewRGBA = previewRGBA;

		if( m_previewRGBA != null )
			m_state = BinaryFlagHelper.removeFlag(m_state, STATE_WAITING_FOR_PREVIEW);
	}


	public void setFullImage(File fullImage) 
	{
		m_fullImage = fullImage;
		
		if( m_fullImage != null )
			m_state = BinaryFlagHelper.removeFlag(m_state, STATE_WAITING_FOR_FULL);

	}


	public void setExternalImage(Bitmap img) 
	{
		m_externalImg = img;
		if( m_externalImg != null )
			m_state = BinaryFlagHelper.removeFlag(m_state, STATE_WAITING_FOR_GALLERY);
	}


	public Bitmap getExternalImage()
	{
		return m_externalImg;
	}


	public boolean hasExternalImage() 
	{
		return m_externalImg != null;
	}


	public boolean hasFullImage() 
	{
		return m_fullImage != null;
	}


	/**
	 * release() frees the Mat's native memory, so anyone still holding this Mat must not use it
	 * afterwards.
	 */
	public void clearPreviewImage() 
	{
		if( m_previewRGBA != null )
			m_previewRGBA.release();
		m_previewRGBA = null;
		
	}

	
	public void clearExternalImage() 
	{
		// recycle() frees the pixel data; the bitmap must not be drawn afterwards.
		if( m_externalImg != null )
			m_externalImg.recycle();
		m_externalImg = null;
		
	}


	/**
	 * @param capturedImageName
	 * @return the rotation in degrees given by the image's EXIF orientation, 0 if none or on error
	 */
	public static int calculateImageRotation(String capturedImageName) 
	{
		// Any other orientation, including mirrored ones, and any read error give 0.
		int iRotate = 0;
		try 
		{
	    	ExifInterface exif = new ExifInterface(capturedImageName);
		    int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	
		    switch ( exifRotation )
		    {            
		        case ExifInterface.ORIENTATION_ROTATE_90:
		        	iRotate = 90;
		        	break;
		 
		        case ExifInterface.ORIENTATION_ROTATE_180:
		        	iRotate = 180;
		        	break;
		 
		        case ExifInterface.ORIENTATION_ROTATE_270:
		        	iRotate = 270;
		        	break;
		    }
	 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return iRotate;
	}
	


	/**
	 * @return true if the faceID is within the existing list of faces and the ID 
	 * is properly selected.
	 */
	public boolean validateSelectedFace() 
	{
		boolean bRet = false;
		
		// Faces and ratings must have equal length so a valid ID indexes both arrays.
		if ( m_faces != null && m_ratings != null && m_faces.length == m_ratings.length && (m_selectedFaceID >= 0 && m_selectedFaceID < m_faces.length) )
		{
			bRet = true ;
		}
		else
		{
			//reset the ID as a fail-safe
			m_selectedFaceID = -1;
		}
		return bRet;
	}


	/**
	 * @param iFaceID
	 * @return the boundaries of the face with the requested ID, NULL if not found.
	 */
	public Rect getFace(int iFaceID) 
	{
		Rect ret = null;
		if( iFaceID >= 0 && m_faces != null && iFaceID < m_faces.length)	
			ret = m_faces[iFaceID];
		return ret;
	}
	
	/**
	 * @return the boundaries of the face that is selected, NULL otherwise
	 */
	public Rect getSelectedFace()
	{
		return getFace(m_selectedFaceID);
	}


	/**
	 * @param iFaceID
	 * @return the rating for the requested face, or -1 if not found.
	 */
	public float getRating(int iFaceID)
	{
		float ret = -1.f;
		if( iFaceID >= 0 && m_ratings != null && iFaceID < m_ratings.length)	
			ret = m_ratings[iFaceID];
		
		return ret;
	}

	/**
	 * @return the rating of the face that is selected, -1 otherwise
	 */
	public float getSelectedRating()
	{
		return getRating(m_selectedFaceID);
	}


	/**
	 * @return true if we are in the proper state to process any previously loaded data
	 */
	public boolean isReadyForProcessing() 
	{
		// A full image counts as ready because getPreviewRGBA can decode the preview from it.
		return (!isWaitingForPreview() && (m_previewRGBA != null || m_fullImage != null));
	}

	
	/**
	 * @return true if the loaded data is ready and has been processed into faces and ratings
	 */
	public boolean isProcessed() 
	{
		return isReadyForProcessing() && m_ratings != null && m_faces != null;
	} 


	/**
	 * The clear methods run before references are dropped, so native and bitmap memory is freed
	 * rather than left to collection.
	 */
	public void resetState() 
	{
		//reset our state for the image
		m_state = STATE_NORMAL;
		
		//call all cleanup methods to recycle any image data...
    	clearPreviewImage();
    	clearExternalImage();
    	
    	m_externalImg = null;
		m_previewRGBA = null; 
		m_fullImage = null;
		m_faces = null;
		m_ratings = null;
 
		m_selectedFaceID = -1; 
	}


	/**
	 * Detects and rates on a grayscale copy, which is released afterwards; the cached RGBA preview
	 * is kept. Returns false only when there is no detector or no image.
	 */
	public boolean processData(LiveFaceDetector faceDetector, FaceRecognizerPP ratings) 
	{
		boolean bProcessed = false;
		
		Mat mat = getPreviewRGBA();
		
		//and process. . .
		if( faceDetector != null && mat != null )
		{
			//ensure our image is GRAYSCALE so processor can more easily get to it. . .
			Mat imgGray = new Mat();
			Imgproc.cvtColor(mat, imgGray, Imgproc.COLOR_RGBA2GRAY);
			
			/*** run the immediate detect on it****/
			MatOfRect faces = faceDetector.processFrameImmediate(imgGray);
			m_faces = faces.toArray();
			
			// and rate the faces. . .
			m_ratings = ratings.createRatings(m_faces, imgGray);
			
			// these are returned on a scale of the image size that the face detector used, so save it for use later
			// when translating filtered coordinates into screen coordinates in the view for rendering
			m_detectImgSize.set(imgGray.cols(), imgGray.rows());
			
			//release the mat to save memory
			imgGray.release();
			
			bProcessed = true;
		}
		
		return bProcessed;
	}

	
}
