/*
 * Rates faces in a grayscale image. Each rectangle is cropped, resized to the model's face size
 * and passed to a native recognizer, which returns label ids; those ids are looked up as ratings
 * and averaged. initRecognizer must run first to prepare the model and create the native object,
 * and until then every rating comes out as -1. release frees the native object and clears the
 * ready flag.
 */
package com.obvavik.sln_core.process;

import android.content.Context;

import com.obvavik.sln_core.user.SLNUser;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class FaceRecognizerPP
{
	/**
	 * model used for facial recognition
	 */
	protected SLNRatingModel m_model;
	/**
	 * native pointer to underlying object
	 */
	private long m_nativeObjPtr = 0L;
	/**
	 * recognizer ready flag
	 */
	private boolean m_recognizerReady = false;
	
	public FaceRecognizerPP(SLNRatingModel model)
	{
		m_model = model;
		if(m_model == null)
			throw new IllegalArgumentException("com.obvavik.sln.process.FaceRecognizer expects a valid SLNRatingModel");
	}
	
	@Override
	public void finalize() throws Throwable
	{
		release();
		super.finalize();
	}
	
	public boolean isRecognizerReady()
	{
		return m_recognizerReady;
	}
	
	public boolean ready()
	{
		return m_recognizerReady;
	}
	
	/**
	 * Prepares the model only if it is not yet ready, and throws if it is still not ready
	 * afterwards; the recognizer counts as ready only when the native call returns a positive
	 * pointer.
	 */
	public void initRecognizer(Context context, SLNUser user)
	{
		if(m_model != null)
		{
			if(!m_model.isModelReady())
				m_model.prepareModel(context, user);
			
			if(!m_model.isModelReady())
				throw new RuntimeException("com.obvavik.sln.process.FaceRecognizer failed to load rating model");

			System.loadLibrary("sln_face_recognizer");
			//set up native recognizer
			m_nativeObjPtr = _createFaceRecognizer(m_model.getClassifierFile());
			if(m_nativeObjPtr > 0L)
				m_recognizerReady = true;
		}
	}
	
	public long[] doFaceRecognition(Mat face)
	{
		// When the recognizer is not ready this returns an empty array, which getAggregateRating
		// turns into -1.
		return isRecognizerReady() ? _doFaceRecognition(m_nativeObjPtr, face.nativeObj, 5) : new long[0];
	}
	
	public float[] createRatings(Rect[] rects, Mat imgGray)
	{
		//call doFaceRecognition for faces, masage up the ratings, and return
		float[] ratings = new float[rects.length];
		
		Mat face = null;
		Float avg = null;
		
		// Each average is rounded to one decimal, for example 3.333 becomes round(33.33)/10 = 3.3,
		// and -1 stays -1.
		for(int i = 0; i < rects.length; i++)
		{
			face = imgGray.submat(rects[i]);
			Imgproc.resize(face, face, m_model.getFaceSize());
			
			long[] fr = doFaceRecognition(face);

			avg = getAggregateRating(fr);

			//round to one decimal place
			if(avg != null)
				ratings[i] = (float)Math.round(avg * 10f)/10f;
			else
				ratings[i] = -1f;
		}
		
		return ratings;
	}
	
	protected float getAggregateRating(long[] fr)
	{
		if(fr.length != 0)
		{
			//average the valid ratings, earlier labels are counted more often
			//note: duplications allowed
			float runningTot = 0f; float avgTot = -1f; int max = 0; Float cur = null;
			// Label fr[i] is added once for every j from i to the end, so it carries weight
			// fr.length - i, and labels with no rating or a negative rating are left out of the
			// count; with ratings 4 and 2 for two labels the result is (4+4+2)/3 ≈ 3.33.
			for(int i = 0; i < fr.length; i++)
				for(int j = i; j < fr.length; j++, max++)
				{
					cur = m_model.getRating((int) fr[i]);
					if(cur != null && cur >= 0f)
						runningTot += cur;
					else
						max--;
				}

			// If no label had a valid rating, the result stays -1.
			if(max > 0)
				avgTot = runningTot / max;

			return(avgTot);
		}
		else
			return -1f;
	}
	
	public void release()
	{
		m_recognizerReady = false;
		// Zeroing the pointer keeps a second call, such as the one from finalize, from destroying
		// the native object twice.
		if(m_nativeObjPtr != 0L)
		{
			_destroyClassifier(m_nativeObjPtr);
			m_nativeObjPtr = 0L;
		}			
	}
	
	protected native long _createFaceRecognizer(String srcFile);
	protected native long[] _doFaceRecognition(long objPtr, long img, int depth);
	protected native boolean _destroyClassifier(long objPtr);	
}
