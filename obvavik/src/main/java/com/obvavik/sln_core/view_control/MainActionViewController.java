/*
 * Runs a three-mode screen: live camera, a captured image with detected faces, and a rating view
 * for one selected face. The dashboard, the captured-image view and user achievements call back
 * into this controller, and each mode change updates m_actionViewMode and the dashboard. A capture
 * either asks the camera for a full picture, which the picture listener then rotates before
 * switching, or decodes a gallery file; both paths fill one shared CaptureDataState. Classifiers
 * load in a background task started from onManagerConnected, and the capture and gallery buttons
 * are ignored until that task sets m_bDetectorReady.
 */
package com.obvavik.sln_core.view_control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvavik.sln_core.CaptureDataState;
import com.obvavik.sln_core.R;
import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.SLNActivityBase;
import com.obvavik.sln_core.SLNOptions;
import com.obvavik.sln_core.camera.SLNCameraView;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.conv.OpenCVHelpers;
import com.obvavik.sln_core.process.FaceRecognizerPP;
import com.obvavik.sln_core.process.LiveFaceDetector;
import com.obvavik.sln_core.process.SLNRatingModel;
import com.obvavik.sln_core.ui.ActionDashboardView;
import com.obvavik.sln_core.ui.CapturedImageView;
import com.obvavik.sln_core.ui.SLNLogo;
import com.obvavik.sln_core.ui.SLNRatingsView;
import com.obvavik.sln_core.ui.StretchImageHelper;
import com.obvavik.sln_core.user.SLNUser;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

/**
 * Acts as listener for dashboard buttons, face taps on the captured image, and user achievements,
 * so every user action on this screen enters through one of the methods below.
 */
public class MainActionViewController extends ViewController implements ActionDashboardView.DashboardActionListener, CapturedImageView.CapturedImageViewListener, SLNUser.AchievementListener {
	private ActionDashboardView m_mainDashboard;
	private SLNCameraView m_slnCameraView;
	private CapturedImageView m_capturedImgView;
	private SLNRatingsView m_ratingsView;
	private LiveFaceDetector m_liveDetector;
	private SLNRatingModel m_slnRatingModel;
	private FaceRecognizerPP m_faceRecognizer;
	private ProgressDialog m_loaderProgress;
	
	/**
	 * On a camera capture this becomes VIEW_MODE_CAPTURED as soon as the picture is requested,
	 * before the screen changes; the dashboard is only updated once the picture arrives and
	 * switchToCapturedFromCamera runs.
	 */
	private Env.enumViewMode m_actionViewMode;
	
	/**
	 * Stays false until ClassifierLoader finishes; it gates the capture and gallery buttons and
	 * whether a captured image gets detected and rated.
	 */
	private boolean m_bDetectorReady;
	
	/**
	 * Carries one capture's images, faces, ratings and waiting flags across the camera callback,
	 * the gallery result and the mode switches.
	 */
	private CaptureDataState m_state = new CaptureDataState();
	
	// logo
	private SLNLogo m_slnLogo;
	
	/**
	 * Views are looked up first because listeners and flash settings are applied to them below;
	 * the rating model is built from resource chunks and wrapped by the recognizer, but no
	 * classifier is loaded here.
	 */
	public MainActionViewController(SLNActivityBase owner) throws ImproperInitialization {
		super(owner);
		
		m_state.resetState();
		m_mainDashboard = m_owner.findViewById(R.id.main_dashboard_view);
		m_slnCameraView = m_owner.findViewById(R.id.sln_surface_view);
		m_capturedImgView = m_owner.findViewById(R.id.captured_image_view);
		m_ratingsView = m_owner.findViewById(R.id.ratings_view);
		
		m_actionViewMode = Env.enumViewMode.VIEW_MODE_CAMERA;
		m_mainDashboard.setViewMode(m_actionViewMode);
		
		m_liveDetector = new LiveFaceDetector(owner, null);
		m_mainDashboard.setDashboardActionListener(this);
		m_capturedImgView.setCapturedImageViewListener(this);
		m_slnLogo = m_owner.findViewById(R.id.sln_logo);
		m_slnLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_owner.showUserProfilePage();
			}
		});
		
		// load rating model
		int [] classifier_chunks = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.rating_classifier_chunks();
			m_slnRatingModel = new SLNRatingModel(classifier_chunks, 
						ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.sln_classifier_ratings(), "sln_ratings_test.xml");
		m_faceRecognizer = new FaceRecognizerPP(m_slnRatingModel);
		
		// now connect up the main activity
		m_slnCameraView.setMatchPictureToView(true);
		m_slnCameraView.setTurnOnAutoFlash(m_owner.getSLNUser().getAutoFlash());
		m_mainDashboard.setFlashMode(m_owner.getSLNUser().getAutoFlash());
		// Live preview frames go to the face detector rather than to this controller.
		m_slnCameraView.setCameraViewListener(m_liveDetector);
		m_bDetectorReady = false;
	}
	
	////////////////////////////////////////////////////////////////////
	// logo
	public void flashSLNLogo() {
		m_slnLogo.startAnimation();
		// postInvalidate requests the redraw through the view's message queue, so this can be
		// called from a non-UI thread.
		m_slnLogo.postInvalidate();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// events
	public void onFaceDetectionChanged(MatOfRect faces) {
			// A null result is ignored here; clearing the overlay is done explicitly in
			// switchToCameraMode.
			if (faces != null) {
				m_capturedImgView.onFaceDetectionChanged(faces);
			}
	}
	
	public void onManagerConnected() {
		// start classifier loader
		if ((m_loaderProgress == null) || !m_loaderProgress.isShowing()) {
			if (needToLoadClassifier()) {
				m_loaderProgress = new ProgressDialog(m_owner);
				m_loaderProgress.setMessage("Loading rating engine...");
		        m_loaderProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        m_loaderProgress.show(); 
		        new ClassifierLoader().execute((Void)null);
			}
		}
		
		// The camera preview starts whether or not the classifiers are still loading.
		m_slnCameraView.enableView();
	}
	
	/**
	 * doInBackground runs both loads on a worker thread; onPostExecute runs on the UI thread,
	 * where it sets the ready flag and removes the dialog.
	 */
	private class ClassifierLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			m_faceRecognizer.initRecognizer(m_owner, m_owner.getSLNUser());

			m_liveDetector.loadClassifier();

			return null;
		}
		
		@Override
        protected void onPostExecute(final Void result) {
			// Set only after both the recognizer and the live detector have finished loading.
			m_bDetectorReady = true;
			if (m_loaderProgress != null) {
				m_loaderProgress.hide();
				m_loaderProgress.dismiss();
				m_loaderProgress = null;
			}
        }
	}
	
	public boolean needToLoadClassifier() {
		// True if either component still needs loading, so one unloaded component triggers a load
		// of both.
		return !m_faceRecognizer.ready() || !m_liveDetector.ready();
	}
	
	public void onCameraViewStarted() {
		// The flash and flip buttons are shown only when the camera reports support for them.
		m_mainDashboard.setAutoFlashVisible(m_slnCameraView.isAutoflashSupported());
		m_mainDashboard.setCameraFlipVisible(m_slnCameraView.isSecondCameraAvailable());
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// view mode control
	public boolean canGotoPreviousMode() {
		boolean canGo = false;
		switch (m_actionViewMode) {
		case VIEW_MODE_CAMERA:
			canGo = false;
			break;
		case VIEW_MODE_CAPTURED:
			canGo = true;
			break;
		case VIEW_MODE_RATING:
			canGo = true;
			break;
		}
		
		return canGo;
	}
	
	public void gotoPreviousMode() {
		switch (m_actionViewMode) {
		case VIEW_MODE_CAMERA:
			break;
		case VIEW_MODE_CAPTURED:
			switchToCameraMode();
			break;
		case VIEW_MODE_RATING:
			// From rating mode this enters the rating branch of initiateSwitchToCaptured; the
			// switch-mode argument is read only in camera mode.
			initiateSwitchToCaptured(Env.enumSwitchMode.IMAGE_FROM_CAMERA);
			break;
		}
	}
	
	public void switchToMode(Env.enumViewMode mode) {
		switch (mode) {
		case VIEW_MODE_CAMERA:
			switchToCameraMode();
			break;
			
		case VIEW_MODE_CAPTURED:
			// Entering captured mode this way always starts a new camera capture.
			initiateSwitchToCaptured(Env.enumSwitchMode.IMAGE_FROM_CAMERA);
			break;
			
		case VIEW_MODE_RATING:
			switchToRatingMode();
			break;
		}
	}
	
	private void updateDashboardForViewMode() {
		m_mainDashboard.setViewMode(m_actionViewMode);
	}
	
	public void switchToCameraMode() {
		// Does nothing if camera mode is already showing.
		if (m_actionViewMode != Env.enumViewMode.VIEW_MODE_CAMERA) {
			m_actionViewMode = Env.enumViewMode.VIEW_MODE_CAMERA;
			updateDashboardForViewMode();
			
			// camera needs to be back on
			m_capturedImgView.setCapturedImage((Bitmap)null);
			m_capturedImgView.onFaceDetectionChanged((MatOfRect)null);
				
			m_capturedImgView.setVisibility(View.GONE);
			m_slnCameraView.setVisibility(View.VISIBLE);
			m_slnCameraView.enableView();
			
			
			RelativeLayout mainView = m_owner.findViewById(R.id.main_action_view);
			mainView.recomputeViewAttributes(m_slnCameraView);
		}
	}
	
	/**
	 * The full image comes from the gallery bitmap if there is one, otherwise from the stored
	 * camera picture when SLNOptions.m_takeFullImage is set, otherwise from the bitmap the
	 * captured view is showing.
	 */
	public void switchToRatingMode() {
		if (m_actionViewMode != Env.enumViewMode.VIEW_MODE_RATING) {
			m_actionViewMode = Env.enumViewMode.VIEW_MODE_RATING;
			updateDashboardForViewMode();
			
			Point detectImgSize = m_state.getDetectImgSize();
			// The detection image size goes with the face rectangle so the ratings view can map it
			// onto whichever full image it receives.
			m_ratingsView.setDetectedFaceLoc(m_state.getSelectedFace(), detectImgSize.x, detectImgSize.y);
			
			m_ratingsView.setRating(m_state.getSelectedRating());
			if (m_state.hasExternalImage()) {
				m_ratingsView.setFullImage(m_state.getExternalImage());
			} else if (SLNOptions.m_takeFullImage) {
				m_ratingsView.setFullImage(m_state.getFullImage());
			} else {
				m_ratingsView.setFullImage(m_capturedImgView.getImage());
			}
			
			m_capturedImgView.setVisibility(View.GONE);
			m_ratingsView.setVisibility(View.VISIBLE);
			
			RelativeLayout mainView = m_owner.findViewById(R.id.main_action_view);
			mainView.recomputeViewAttributes(m_ratingsView);	
		}
	}
	
	/**
	 * From camera mode it acts only when the state is normal. A camera capture resets state, marks
	 * it waiting and requests a picture, and the switch happens later in m_pictureReadyListener. A
	 * gallery image is already decoded, so it switches at once. From rating mode the state is not
	 * checked.
	 */
	public void initiateSwitchToCaptured(Env.enumSwitchMode switchMode) {
		if (m_actionViewMode == Env.enumViewMode.VIEW_MODE_CAMERA) {
			// check if we are ready
			if (m_state.isStateNormal()) {
				
				if (switchMode == Env.enumSwitchMode.IMAGE_FROM_CAMERA) {
					// we are waiting on the camera full picture
					m_actionViewMode = Env.enumViewMode.VIEW_MODE_CAPTURED;
					m_state.resetState();
					m_state.setWaitingForFull();
					m_slnCameraView.takePicture(m_pictureReadyListener);
				} else if (switchMode == Env.enumSwitchMode.IMAGE_FROM_GALLERY) {
					// we are not waiting for anything so just start the standard capture process
					m_actionViewMode = Env.enumViewMode.VIEW_MODE_CAPTURED;
					attemptSwitchToCaptured();
				}
			}
		} else if (m_actionViewMode == Env.enumViewMode.VIEW_MODE_RATING) {
				m_actionViewMode = Env.enumViewMode.VIEW_MODE_CAPTURED;
				updateDashboardForViewMode();
			
				if (!m_ratingsView.getOwnsImage()) {
					// since we don't own the image we must be looking at an external image, so regrab the image
					// we need to retain the full size bitmap in this case
					// get the image from ratings view since it transformed it
					m_state.setExternalImage(m_ratingsView.getFullImage());
					m_capturedImgView.setCapturedImage(m_ratingsView.getFullImage());
				}
				// Runs only after any external image has been read back from the ratings view.
				m_ratingsView.cleanImages();
				
				m_ratingsView.setVisibility(View.GONE);
				m_capturedImgView.setVisibility(View.VISIBLE);
				
				RelativeLayout mainView = m_owner.findViewById(R.id.main_action_view);
				mainView.recomputeViewAttributes(m_capturedImgView);
		}
	}
	
	/**
	 * Acts only while the state is waiting for a full picture, so a picture arriving at another
	 * time is ignored. For the front camera 90 and 270 are swapped and 0 and 180 are kept; for
	 * example, a device rotation of 90 rotates the file by 270.
	 */
	private SLNCameraView.PictureReadyListener m_pictureReadyListener = new SLNCameraView.PictureReadyListener() {
		@Override
		public void onPictureReady(File imgFile, boolean frontFacing) {
			if (m_state.isWaitingForFull()) {
				m_state.setFullImage(imgFile);
				int rotation = m_owner.getRotation();
				if (frontFacing) {
					if (rotation == 90) {
						rotation = 270;
					} else if (rotation == 270) {
						rotation = 90;
					}
				}
				
				OpenCVHelpers.rotateImageInFile(imgFile.getAbsolutePath(), rotation);
				
				// If the user has returned to camera mode before the picture arrives, the file is
				// kept but no switch happens.
				if (m_actionViewMode == Env.enumViewMode.VIEW_MODE_CAPTURED) {
					// indicate we have the new full image if we are still in capture view
					attemptSwitchToCaptured();
				}
			}
		}
	};
	
	// attempt to swap to the captured image
	private void attemptSwitchToCaptured() {
		// Proceeds only when still in captured mode and the state reports its data ready; the
		// switch is posted with runOnUiThread so view changes run on the UI thread whichever
		// thread delivered the picture.
		if (m_actionViewMode == Env.enumViewMode.VIEW_MODE_CAPTURED) {
			if (m_state.isReadyForProcessing()) {
				m_owner.runOnUiThread(new Runnable() {
					public void run() {
						switchToCapturedFromCamera();
					}
				});
			}
		}
	}
	
	/**
	 * The camera is disabled before the still is shown. If the detectors are not ready the image
	 * is shown without faces or ratings. The preview is cleared only after processData and
	 * addProcessedRatings, which run before it.
	 */
	private void switchToCapturedFromCamera() {
		updateDashboardForViewMode();
		
		m_slnCameraView.disableView();
		
		m_slnCameraView.setVisibility(View.GONE);
		
		// now that the camera is off, we switch to display mode
		if (m_state.hasExternalImage()) {
			m_capturedImgView.setCapturedImage(m_state.getExternalImage());
		} else {
			m_capturedImgView.setCapturedImage(m_state.getPreviewRGBA());
		}
		m_capturedImgView.setVisibility(View.VISIBLE);
		
		RelativeLayout mainView = m_owner.findViewById(R.id.main_action_view);
		mainView.recomputeViewAttributes(m_capturedImgView);
		
		if (m_bDetectorReady) {				
			m_state.processData(m_liveDetector, m_faceRecognizer);
			// after we have processed data, we need to add the ratings (if relevant to a user)
			addProcessedRatings();
			m_state.clearPreviewImage();
			m_capturedImgView.onFaceDetectionChanged(m_state.getFaces(), m_state.getRatings());
			m_capturedImgView.startRatingAnimations();
		}
	}
	
	private void addProcessedRatings() {
		// Gallery images are rated but never added to the user's own ratings, nor is a picture
		// that could not be read and so has none.
		if (!m_state.hasExternalImage() && m_state.isProcessed()) {
			float [] ratings = m_state.getRatings();
			for (float rating : ratings) {
				m_owner.getSLNUser().addRating(rating);
			}
		}
	}
	
	// grab image from gallery
	public void attemptGrabImageFromGallery() {
		if (m_state.isStateNormal()) {
			m_state.resetState();
			m_state.setWaitingForGallery(true);
			
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			m_owner.startActivityForResult(Intent.createChooser(intent, "Select pciture"), Env.SELECT_PICTURE);
		}
	}
	
	/**
	 * Returns true only for a picture selection, chosen or cancelled; a cancel resets state so the
	 * pending gallery wait is dropped. Any other OK result, and any non-OK result with another
	 * request code, falls through to share cleanup and returns false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == m_owner.RESULT_OK) { 
			switch(requestCode) {
			case Env.SELECT_PICTURE:
				grabImageFromGallery(data.getData());
				return true;
			}
		} else  if (requestCode == Env.SELECT_PICTURE) {
				m_state.resetState();
				return true;
		}
		
		// share requests: remove the temporary share image
		if (requestCode >= Env.SHARE_IMAGE) {
			if (requestCode < Env.SHARE_IMAGE_MAX) {
				// A share request code maps to an image id by offset; for example SHARE_IMAGE + 2
				// gives id 2, and codes at or above SHARE_IMAGE_MAX are left alone.
				int share_img_id = requestCode - Env.SHARE_IMAGE;
				File f = SLNRatingsView.createShareImageFile(share_img_id, m_owner);
				if ((f != null) && f.exists()) {
					f.delete();
				}
			}
		}
		
		return false;
	}
	
	private void grabImageFromGallery(Uri imgUri) {
		// Runs only if attemptGrabImageFromGallery set the waiting flag. The MediaStore DATA
		// column of the selected URI is read as a file path.
		if (m_state.isWaitingForGallery()) {
            String realPath = null;
            
			String [] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = m_owner.getContentResolver().query(imgUri, projection, null, null,null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(projection[0]);
				if (column_index != -1) {
					cursor.moveToFirst();
					realPath = cursor.getString(column_index);
				} 
			}
			if (cursor != null)
				cursor.close();
			
			// If the provider gives no cursor or no DATA column, the URI path is used as a file path.
			if (realPath == null) {
				realPath = imgUri.getPath();
			}
			
			// On failure the state is reset so a new capture or gallery pick can start.
			if (processExternalImage(realPath)) {
				initiateSwitchToCaptured(Env.enumSwitchMode.IMAGE_FROM_GALLERY);
			} else {
				m_state.resetState();
			}
		}
	}
	
	/**
	 * Decodes twice: first bounds-only to read the dimensions, then with a sample size from
	 * StretchImageHelper for the desired size. The bitmap is rotated by the file's own rotation
	 * and converted to a Mat that becomes the preview for detection, while the bitmap is kept as
	 * the external image. Returns false if the path is null, the file is missing, decoding fails,
	 * or the Mat conversion fails, in which case the bitmap is recycled.
	 */
	private boolean processExternalImage(String imgPath) {
		boolean loaded = false;
		if (imgPath != null) {
			File file = new File(imgPath);
			if ((file != null) && file.exists()) {
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(imgPath, options);
	            
	            // set image fields
	            int w = options.outWidth;
	            int h = options.outHeight;
	            options.inSampleSize = StretchImageHelper.calculateSampleSize(w, h, SLNOptions.getDesiredImgSize());
	            options.inJustDecodeBounds = false;
	            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
	            if (bitmap != null) {
	            	int rotation = CaptureDataState.calculateImageRotation(imgPath);
					bitmap = OpenCVHelpers.createRotatedBitmap(bitmap, rotation);
					Mat previewMat = OpenCVHelpers.bitmapToMat(bitmap);
					if (previewMat == null) {
						bitmap.recycle();
					} else {
						m_state.setPreviewRGBA(previewMat);
						m_state.setExternalImage(bitmap);
						loaded = true;
					}
	            }
			}
		}

		return loaded;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// dashboard actions
	@Override
	public void onCaptureClicked(ActionDashboardView view) {
		// Capture taps are ignored until the classifiers have loaded.
		if (m_bDetectorReady) {
			// transition to the captured mode
			initiateSwitchToCaptured(Env.enumSwitchMode.IMAGE_FROM_CAMERA);
		}
	}
	
	@Override
	public void onHelpClicked(ActionDashboardView view) {
		LayoutInflater inflator = LayoutInflater.from(m_owner);
		View helpView = null;
		// The help layout matches the current mode; helpView stays null for any other mode and no
		// dialog opens.
		switch (m_actionViewMode) {
		case VIEW_MODE_CAMERA:
			helpView = inflator.inflate(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.cameraview_help(), null);
			break;
		case VIEW_MODE_CAPTURED:
			helpView = inflator.inflate(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.captureview_help(), null);
			break;
		case VIEW_MODE_RATING:
			helpView = inflator.inflate(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.ratingview_help(), null);
			break;
		}
		if (helpView != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_owner);
			builder.setView(helpView).setTitle("Help").setPositiveButton("OK", null);
			AlertDialog helpDialog = builder.create();
			helpDialog.show();
		}
	}
	
	@Override
	public void onBackClicked(ActionDashboardView view) {
		onBackPressed();
	}
	
	@Override
	public void onAutoFlashToggle(ActionDashboardView view, boolean bEnabled) {
		// The preference is saved to the user before the camera tries to enable flash, whatever
		// the camera then does.
		if (m_slnCameraView != null) {
			// update the preference for this user
			m_owner.getSLNUser().setAutoFlash(bEnabled);
			m_slnCameraView.attemptEnableAutoFlash(bEnabled);
		}
	}
	
	@Override
	public void onGetFromGalleryClicked(ActionDashboardView view) {
		if (m_bDetectorReady) {
			attemptGrabImageFromGallery();
		}
	}
	
	@Override
	public void onSaveImageClicked(ActionDashboardView view) {
		Time now = new Time();
		now.setToNow();
		// The name comes from the current local time, so saves in different seconds get different
		// names; the toast appears only when saving succeeds.
		String fileName = "sln_" + now.format("%Y-%m-%d-T%-H%-M%-S");
		if (m_ratingsView.saveImageToPhone(m_owner.getContentResolver(), fileName)) {
			Toast.makeText(m_owner, fileName + " saved", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onShareImageClicked(ActionDashboardView view) {
		m_ratingsView.shareImage(m_owner);
	}
	
	@Override
	public void onCameraFlipClicked(ActionDashboardView view) {
		m_slnCameraView.toggleCamera();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// captured image view actions
	@Override
	public void onFaceSelected(CapturedImageView view, Integer faceID) {
		// Face taps count only when a gallery image or a full camera picture exists. The id is
		// stored first and then validated, and only a valid face opens the rating mode.
		if (m_state.hasExternalImage() || m_state.hasFullImage()) {
			// check that this is a valid face ID
			m_state.setSelectedFace(faceID);
			if (m_state.validateSelectedFace()) {
				switchToMode(Env.enumViewMode.VIEW_MODE_RATING);
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	// lifecycle functions
	public void onUserLoaded() {
		// Reapplies the user's flash preference to both the camera and the dashboard, as the
		// constructor does.
		m_slnCameraView.attemptEnableAutoFlash(m_owner.getSLNUser().getAutoFlash());
		m_mainDashboard.setFlashMode(m_owner.getSLNUser().getAutoFlash());
	}
	
	public void onPause() {
		if (m_slnCameraView != null) {
			// The camera is released on pause; onDestroy also releases the recognizer.
			m_slnCameraView.disableView();
		}
	}
	
	public void onDestroy() {
		if (m_slnCameraView != null) {
			m_slnCameraView.disableView();
		}
		m_faceRecognizer.release();
	}
	
	public void onOrientationChanged(int orientation) {
		m_mainDashboard.setOrientation(orientation, true);
	}
	
	public void setOrientation(int orientation) {
		m_mainDashboard.setOrientation(orientation, false);
	}
	
	public void onPreShowView() {
	}
	
	public void onShowView() {
	}
	
	public void onPreHideView() {
		m_slnLogo.cancelAnimation();
	}
	
	public void onHideView() {
	}
	
	public boolean canHandleBackPressed() {
		// False in camera mode, so the back press is reported as not handled here.
		return canGotoPreviousMode();
	}
	
	public void onBackPressed() {
		if (canGotoPreviousMode()) {
			gotoPreviousMode();
		}
	}
	
	////////////////////////////////////////////////////////////////////
	// user state manager
	@Override
	public void onAchievement() {
		// Each achievement restarts the logo animation.
		flashSLNLogo();
	}
}
