/*
 * Shows a captured photo scaled into the view, with a FaceDetectAddon overlay that draws face
 * markers and rating animations and reports which face was tapped. StretchImageHelper keeps the
 * source image size, the view size and the face rectangles, and from these gives a zoom box in the
 * image and a draw rectangle on screen. The image-to-screen transform built from them is
 * recomputed lazily in onDraw, only after the image or the view size changes. The overlay receives
 * that transform so its marks line up with the bitmap. Taps go to the overlay, which calls back
 * onClick with the face index, and that is forwarded to the CapturedImageViewListener.
 */
package com.obvavik.sln_core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvavik.sln_core.animate.RatingAnimationAddon;
import com.obvavik.sln_core.conv.OpenCVHelpers;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;

public class CapturedImageView extends View implements SLNSkinnable,
                                                       LightweightComponent.OnClickListener,
                                                       FaceDetectAddon.RatingDrawCallback {
  /*
   * Skin
   */
    private SLNSkin m_skin;

  /*
   * Captured Image.
   */
    private Bitmap m_image;
    private FaceDetectAddon m_faceDetectView;
    private StretchImageHelper m_drwHelper;
    private boolean m_transNeedUpdate;
    /**
     * Reused transform, rebuilt in prepareForDraw only while m_transNeedUpdate is set.
     */
    private StretchImageHelper.ImgTransform m_trans;
  /*
   * Listener
   */
    public interface CapturedImageViewListener {
      public void onFaceSelected(CapturedImageView view, Integer facePosition);
    }
    private CapturedImageViewListener m_listener;
    
    public CapturedImageView(Context context) {
      super(context);
      initClass(context, null, 0);
    }
  
    public CapturedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClass(context, attrs, 0);
    }
  
    public CapturedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClass(context, attrs, defStyle);
    }
    
    private void initClass(Context context, AttributeSet attrs, int defStyle) {
      // Display density (pixels per dp), used to scale the overlay's rating drawing.
      float ratingDrawSize = context.getResources().getDisplayMetrics().density;
    
      m_image = null;
      
      m_faceDetectView = new FaceDetectAddon(ratingDrawSize);
      m_faceDetectView.setRatingDrawCallback(this);
      
      m_drwHelper = new StretchImageHelper();
      
      m_transNeedUpdate = false;
      m_trans = new StretchImageHelper.ImgTransform();
      
      m_skin = SLNSkinFactory.getDefaultSkin();
      m_listener = null;
      
      // Registering here is what routes face taps back through onClick(cmp, arg).
      m_faceDetectView.setOnClickListener(this);
    }
    
    private void setTransNeedUpdate(boolean bNeedUpdate) {
      m_transNeedUpdate = bNeedUpdate;
    }
    
    private boolean transNeedUpdate() {
      return m_transNeedUpdate;
    }
    
    public void setCapturedImageViewListener(CapturedImageViewListener listener) {
      m_listener = listener;
    }
    
    public void setCapturedImage(Mat mat) {
      setCapturedImage(OpenCVHelpers.matToBitmap(mat));
    }
    
    /**
     * The view owns the bitmap. The previous one is recycled unless the same object is passed
     * again, so callers must not keep using a bitmap after replacing it. Passing null clears the
     * image but leaves the source size and the update flag as they were.
     */
    public void setCapturedImage(Bitmap img) {
      Bitmap prevImg = m_image;
      
      m_image = img;
      
      if(prevImg != null) {
        if(prevImg != m_image)
          prevImg.recycle();
      }
      
      if(m_image != null) {
        m_drwHelper.setSrcSize(m_image.getWidth(), m_image.getHeight());
        setTransNeedUpdate(true);
      }
    }
    
    public Bitmap getImage() {
      return m_image;
    }
    
    public void startRatingAnimations() {
      m_faceDetectView.startRatingAnimations();
    }
    
    /**
     * The cast is needed so a null call resolves to the Rect[] overload.
     */
    public void onFaceDetectionChanged(MatOfRect matFaces) {
      if(matFaces != null)
        onFaceDetectionChanged(matFaces.toArray());
      else
        onFaceDetectionChanged((Rect[])null);
    }
    
    public void onFaceDetectionChanged(Rect[] faces) {
      m_faceDetectView.setFaces(faces);
      // A redraw is requested only when the overlay reports its state changed.
      if(m_faceDetectView.isDirty())
        postInvalidate();
    }
    
    public void onFaceDetectionChanged(Rect[] faces, float[] ratings) {
      m_faceDetectView.setFaces(faces);
      m_faceDetectView.setRatings(ratings);
      if(m_faceDetectView.isDirty())
        postInvalidate();
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
      // The transform is rebuilt at the next draw rather than here.
      m_drwHelper.setDstSize(w, h);
      setTransNeedUpdate(true);
    }
    
    protected void prepareForDraw() {
      // Rectangles are recomputed from the current faces on every draw. The transform is rebuilt
      // only when flagged.
      m_drwHelper.updateRects(m_faceDetectView.getFaces());
      
      if(transNeedUpdate()) {
        StretchImageHelper.getTransform(m_trans, m_drwHelper.getDrawRect(), m_drwHelper.getZoomBox());
        m_faceDetectView.setTransform(m_trans);
        setTransNeedUpdate(false);
      }
    }
    
    @Override
    public void onDraw(Canvas g) {
      prepareForDraw();
      
      android.graphics.Rect srcZoom = m_drwHelper.getZoomBox();
      android.graphics.Rect drwRect = m_drwHelper.getDrawRect();
      
      if(m_image != null)
        g.drawBitmap(m_image, srcZoom, drwRect, null);
      m_faceDetectView.draw(g);
    }
    
   /**
    * FaceDetectAddon.RatingDrawCallback
    */
    @Override
    public void onDrawRating(Canvas g, RatingAnimationAddon anim, int x, int y) {
      // Keeps posting redraws for as long as the rating animation asks for another frame.
      if(anim.drawAt(g, x, y, getDrawingTime()))
        postInvalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      boolean bHandled = false;
      
      // Only the face overlay handles touches; events it cannot take are reported unhandled.
      if(m_faceDetectView.canHandleEvent(event))
        bHandled = m_faceDetectView.onTouchEvent(event, this);
        
      return bHandled;
    }
    
   /*
    * LightweightComponent.OnClickListener
    */
    @Override
    public void onClick(LightweightComponent cmp) {
    }
    
    public void onToggle(LightweightComponent cmp, boolean bPressed) {
    }
    
    public void onClick(LightweightComponent cmp, Object arg) {
      // arg must be a non-null Integer face position; any other type throws
      // IllegalArgumentException before the listener is reached.
      if(cmp == m_faceDetectView) {
        if(arg.getClass() != Integer.class)
          throw new IllegalArgumentException("SLNMainActionView expects Integer as argument to onClick(LightweightComponent cmp, Object arg)."); 
        if(m_listener != null)
          m_listener.onFaceSelected(this, (Integer)arg);
      }
    }

    /*
     * SLNSkinnable implementation.
     */
    @Override
    public void applySLNSkin(SLNSkin skin) {
      // The overlay receives the same skin object the view keeps.
      m_skin = SLNSkinFactory.getSafeSkin(skin);
      m_faceDetectView.applySLNSkin(m_skin);
    }
    
    @Override
    public SLNSkin getSLNSkin() {
      return m_skin;
    }

    @Override
    public void setDefaultSkin() {
      // Unlike applySLNSkin, this only replaces the field and does not pass the skin to the face
      // overlay.
      m_skin = SLNSkinFactory.getDefaultSkin();
    }
}
