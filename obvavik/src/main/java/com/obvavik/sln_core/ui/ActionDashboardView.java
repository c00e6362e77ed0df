/*
 * Draws a skinned dashboard background with a row of buttons that depends on the current view mode
 * (camera, captured or rating), and turns taps on those buttons into calls on a
 * DashboardActionListener. Every button is created once, kept in a map keyed by button ID, and
 * registered with this view as its click listener. The map is then filtered by getButtonsForView
 * and isButtonVisible when drawing and when routing touches. The buttons are drawn counter-rotated
 * to follow device orientation. setOrientation can animate that rotation, and onDraw keeps
 * requesting frames until the animation ends. Skin changes replace the dashboard drawable and are
 * pushed to every button.
 */
package com.obvavik.sln_core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obvavik.sln_core.animate.FloatAnimation;
import com.obvavik.sln_core.animate.FloatTransformation;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

import java.util.Collection;
import java.util.HashMap;

public class ActionDashboardView extends View implements SLNSkinnable, LightweightComponent.OnClickListener {
  /*
   * Skin
   */
    private SLNSkin m_skin;
  /*
   * View data
   */
    protected FloatAnimation m_rotAnimation;
    /**
     * Reused on every frame to receive the animation's current value, so drawing allocates
     * nothing.
     */
    protected FloatTransformation m_transform;
    /**
     * Target orientation in degrees; while an animation runs, onDraw uses the interpolated value
     * instead.
     */
    private int m_rotation;
    private boolean m_bAutoFlashVisible;
    private boolean m_bCameraFlipVisible;
    private Env.enumViewMode m_viewMode;
    
    /*
     * Buttons stuff
     */
    private HashMap<Env.enumButtonID, SkinnableButton> m_buttons;
    /**
     * These arrays fix which buttons each mode shows and their order, and the order matters.
     * onTouchEvent offers an event to buttons in this order, so an earlier button wins when hit
     * areas overlap.
     */
    public static final Env.enumButtonID m_cameraViewButtons[] = {Env.enumButtonID.TOGGLE_AUTO_FLASH,
                                                                  Env.enumButtonID.CAPTURE_BUTTON,
                                                                  Env.enumButtonID.CAMERA_FLIP,
                                                                  Env.enumButtonID.FROM_GALLERY_BUTTON};
    public static final Env.enumButtonID m_captureViewButtons[] = {Env.enumButtonID.BACK_BUTTON_ID,
                                                                   Env.enumButtonID.HELP_BUTTON};
    public static final Env.enumButtonID m_ratingViewButtons[] = {Env.enumButtonID.BACK_BUTTON_ID,
                                                                  Env.enumButtonID.SAVE_IMAGE_BUTTON_ID,
                                                                  Env.enumButtonID.SHARE_IMAGE,
                                                                  Env.enumButtonID.HELP_BUTTON};
  /*
   * Dashboard listener
   */
    public interface DashboardActionListener {
      public void onCaptureClicked(ActionDashboardView cmp);
      public void onGetFromGalleryClicked(ActionDashboardView cmp);
      public void onShareImageClicked(ActionDashboardView cmp);
      public void onBackClicked(ActionDashboardView cmp);
      public void onHelpClicked(ActionDashboardView cmp);
      public void onSaveImageClicked(ActionDashboardView cmp);
      public void onAutoFlashToggle(ActionDashboardView cmp, boolean bPressed);
      public void onCameraFlipClicked(ActionDashboardView cmp);
    }
    private DashboardActionListener m_listener;

    
    public ActionDashboardView(Context context) {
        super(context);
        initClass(context, null, 0);
    }
    
    public ActionDashboardView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initClass(context, attrs, 0);
    }

    public ActionDashboardView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initClass(context, attrs, defStyle);
    }
    
    /**
     * Every constructor funnels here. Click listeners are attached after createButtons, so any
     * button added there is wired automatically. The animation's 0..1 values are placeholders that
     * startDashboardAnimation replaces with real angles before each run.
     */
    private void initClass(Context context, AttributeSet attrs, int defStyle) {
      m_buttons = new HashMap<Env.enumButtonID, SkinnableButton>();
      
      m_viewMode = Env.enumViewMode.VIEW_MODE_CAMERA;
      
      m_skin = SLNSkinFactory.getDefaultSkin();
      
      createButtons();
      Collection<SkinnableButton> buttons = m_buttons.values();
      for(SkinnableButton button : buttons) {
        button.setOnClickListener(this);
      }
  
      m_rotAnimation = new FloatAnimation(0,1);
      m_rotAnimation.setDuration(200);
      m_rotAnimation.setInterpolator(new LinearInterpolator());
      m_transform = new FloatTransformation();
      m_rotation = 0;
      
      m_bAutoFlashVisible = true;
      m_bCameraFlipVisible = true;
    }
    
    /**
     * Each map key must equal the ID passed to its button, because onClick and onToggle switch on
     * getButtonID. The auto-flash entry is the only SkinnableToggleButton, and
     * getAutoFlashButton's cast relies on that.
     */
    private void createButtons() {
      m_buttons.put(Env.enumButtonID.CAPTURE_BUTTON, new SkinnableButton(Env.enumButtonID.CAPTURE_BUTTON));
      m_buttons.put(Env.enumButtonID.FROM_GALLERY_BUTTON, new SkinnableButton(Env.enumButtonID.FROM_GALLERY_BUTTON));
      m_buttons.put(Env.enumButtonID.SHARE_IMAGE, new SkinnableButton(Env.enumButtonID.SHARE_IMAGE));
      m_buttons.put(Env.enumButtonID.HELP_BUTTON, new SkinnableButton(Env.enumButtonID.HELP_BUTTON));
      m_buttons.put(Env.enumButtonID.BACK_BUTTON_ID, new SkinnableButton(Env.enumButtonID.BACK_BUTTON_ID));
      m_buttons.put(Env.enumButtonID.SAVE_IMAGE_BUTTON_ID, new SkinnableButton(Env.enumButtonID.SAVE_IMAGE_BUTTON_ID));
      m_buttons.put(Env.enumButtonID.TOGGLE_AUTO_FLASH, new SkinnableToggleButton(Env.enumButtonID.TOGGLE_AUTO_FLASH));
      m_buttons.put(Env.enumButtonID.CAMERA_FLIP, new SkinnableButton(Env.enumButtonID.CAMERA_FLIP));
    }
    
    /**
     * Neither visibility setter invalidates. The change shows on the next redraw, and a hidden
     * button is also skipped by touch handling.
     */
    public void setAutoFlashVisible(boolean visible) {
      m_bAutoFlashVisible = visible;
    }
    
    public void setCameraFlipVisible(boolean visible) {
      m_bCameraFlipVisible = visible;
    }
    
    /**
     * Setting the current value again does nothing. The old value is saved before it is
     * overwritten, so the animation can start from it.
     */
    public void setOrientation(int orientation, boolean bAnimate) {
      if(m_rotation != orientation) {
        int prevRot = m_rotation;
        m_rotation = orientation;
        if(bAnimate)
          startDashboardAnimation(prevRot);
        else
          postInvalidate();
      }
    }
    
    public void setViewMode(Env.enumViewMode viewMode) {
      m_viewMode = viewMode;
      postInvalidate();
    }
    
    public Env.enumViewMode getViewMode() {
      return m_viewMode;
    }
    
    public void setDashboardActionListener(DashboardActionListener listener) {
      m_listener = listener;
    }
    
    public SkinnableButton getCaptureButton() {
      return m_buttons.get(Env.enumButtonID.CAPTURE_BUTTON);
    }
    
    public SkinnableButton getFromGalleryButton() {
      return m_buttons.get(Env.enumButtonID.FROM_GALLERY_BUTTON);
    }
    
    public SkinnableButton getShareImageButton() {
      return m_buttons.get(Env.enumButtonID.SHARE_IMAGE);
    }
    
    public SkinnableButton getBackButton() {
      return m_buttons.get(Env.enumButtonID.BACK_BUTTON_ID);
    }
    
    public SkinnableButton getHelpButton() {
      return m_buttons.get(Env.enumButtonID.HELP_BUTTON);
    }
    
    public SkinnableButton getSaveImageButton() {
      return m_buttons.get(Env.enumButtonID.SAVE_IMAGE_BUTTON_ID);
    }
    
    public SkinnableToggleButton getAutoFlashButton() {
      return (SkinnableToggleButton)m_buttons.get(Env.enumButtonID.TOGGLE_AUTO_FLASH);
    }
    
    public SkinnableButton getCameraFlipButton() {
      return m_buttons.get(Env.enumButtonID.CAMERA_FLIP);
    }
    
    /**
     * Returns the shared static arrays themselves. A mode with no entry gets an empty array, which
     * leaves only the background drawn and no button touchable.
     */
    public static Env.enumButtonID[] getButtonsForView(Env.enumViewMode mode) {
      Env.enumButtonID buttons[] = null;
      
      switch(mode) {
        case VIEW_MODE_CAMERA:
          buttons = m_cameraViewButtons;
          break;
          
        case VIEW_MODE_CAPTURED:
          buttons = m_captureViewButtons;
          break;
          
        case VIEW_MODE_RATING:
          buttons = m_ratingViewButtons;
          break;
          
        default:
          buttons = new Env.enumButtonID[0];
          break;
      }
      
      return buttons;
    }
    
    /**
     * Only changes the toggle's pressed state and redraws. It does not call the listener here.
     */
    public void setFlashMode(boolean bEnabled) {
      getAutoFlashButton().setButtonPressed(bEnabled);
      postInvalidate();
    }
    
    /**
     * Only the flash toggle and camera flip can be hidden; every other button is always visible.
     */
    protected boolean isButtonVisible(Env.enumButtonID buttonID) {
      boolean bRet = true;
      
      switch(buttonID) {
        case TOGGLE_AUTO_FLASH:
          bRet = m_bAutoFlashVisible;
          break;
          
       case CAMERA_FLIP:
          bRet = m_bCameraFlipVisible;
          break;
          
        default:
          bRet = true;
          break;
      }
      
      return bRet;
    }
    
    /**
     * Cancelling first lets a new orientation change restart the animation from the new angles
     * rather than finish an old run. For 0 to 270, start becomes 360, so the value moves 360→270
     * (90° back) instead of 0→270. For 270 to 0, end becomes 360, so it moves 270→360. onDraw
     * folds 360 back to 0. Other pairs, such as 90→180, animate directly.
     */
    protected void startDashboardAnimation(int prevRotation) {
  
      m_rotAnimation.cancel();
      // Rotate the short way when crossing between 0 and 270 degrees
      int start = prevRotation;
      int end = m_rotation;
      if((prevRotation == 0) && (m_rotation == 270)) {
        start = 360;
      } else if((prevRotation == 270) && (m_rotation == 0)) {
        end = 360;
      }
      
      m_rotAnimation.setValues(start, end);
      m_rotAnimation.start();
      this.postInvalidate();
    }
    
    public void stopDashboardAnimation() {
      m_rotAnimation.cancel();
      postInvalidate();
    }

    
    @Override
    protected void onDraw(Canvas g) {
      super.onDraw(g);
      
      int rotation = m_rotation;
      boolean animationActive = false;
      // A true result is treated as a running animation. The interpolated angle replaces
      // m_rotation for this frame, and a further redraw is posted at the end.
      if(m_rotAnimation.getTransformation(this.getDrawingTime(), m_transform)){
        animationActive = true;
        rotation = (int)m_transform.getValue();
        if (rotation >= 360)
          rotation = rotation - 360;
      }
  
      int button_rotation;
      // Buttons turn opposite to the device so they stay upright, e.g. rotation 90 gives
      // button_rotation 270. Zero is special-cased so it yields 0 rather than 360.
      if(rotation == 0) {
        button_rotation = 0;
      }
      else {
        button_rotation = 360 - rotation;
      }
      
      // The background is drawn unrotated first, then the mode's buttons on top in array order.
      m_skin.getDashboardImpl().draw(g);
      
      Env.enumButtonID buttonIDs[] = getButtonsForView(m_viewMode);
      for(Env.enumButtonID id : buttonIDs) {
        if(isButtonVisible(id)) {
          SkinnableButton button = m_buttons.get(id);
          if(button != null) {
            button.draw(g, button_rotation);
          }
        }
      }
      
      // Posting again each frame drives the animation. Once getTransformation stops returning
      // true, one last frame is drawn at m_rotation and the loop ends.
      if(animationActive) {
        postInvalidate();
      }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      
      // The dashboard drawable is prepared only when the size really changes. applySLNSkin covers
      // the case of a new skin on an already laid-out view.
      if(m_skin != null) {
        if((w != oldw) || (h != oldh)) {
          m_skin.getDashboardImpl().prepareImpl(w, h);
        }
      }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
      int iMeasureWidth = measureWidth(widthMeasureSpec);
      int iMeasureHeight = measureHeight(heightMeasureSpec);

      setMeasuredDimension(iMeasureWidth, iMeasureHeight);
    }
    
    /**
     * EXACTLY uses the given size. Otherwise the width is the skin drawable's intrinsic width,
     * capped under AT_MOST. Example: AT_MOST 500 with intrinsic 720 gives 500; UNSPECIFIED gives
     * 720.
     */
    protected int measureWidth(int iMeasureSpec) {
      int iResult = 0;
      int iSpecMode = MeasureSpec.getMode(iMeasureSpec);
      int iSpecSize = MeasureSpec.getSize(iMeasureSpec);

      if(iSpecMode == MeasureSpec.EXACTLY) {
        iResult = iSpecSize;
      }
      else {
        iResult = m_skin.getDashboardImpl().getDrawable().getIntrinsicWidth();

        if(iSpecMode == MeasureSpec.AT_MOST)
          iResult = Math.min(iResult, iSpecSize);
      }
      return iResult;
    }

    /**
     * Unlike width, height fills the whole available size under both EXACTLY and AT_MOST. The
     * drawable's intrinsic height is used only when UNSPECIFIED.
     */
    protected int measureHeight(int iMeasureSpec) {
      int iResult = 0;
      int iSpecMode = MeasureSpec.getMode(iMeasureSpec);
      int iSpecSize = MeasureSpec.getSize(iMeasureSpec);

      if((iSpecMode == MeasureSpec.EXACTLY) || (iSpecMode == MeasureSpec.AT_MOST))
        iResult = iSpecSize;
      else {
        iResult = m_skin.getDashboardImpl().getDrawable().getIntrinsicHeight();
      }

      return iResult;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // needInval collects button releases so the view is invalidated at most once per event.
      boolean bHandled = false;
      boolean needInval = false;
      
      Env.enumButtonID buttonIDs[] = getButtonsForView(m_viewMode);
      for(Env.enumButtonID id : buttonIDs) {
        if(isButtonVisible(id)) {
          SkinnableButton button = m_buttons.get(id);
          if(button != null) {
            // The first visible button that can take the event gets it. If it returns false,
            // bHandled stays false and the next matching button may still try.
            if((!bHandled) && (button.canHandleEvent(event))) {
              bHandled = button.onTouchEvent(event, this);
            } else {
              // Every other pressed button is released, so a button loses its pressed look when
              // the touch moves elsewhere. Toggle buttons are left alone, so their on/off state
              // survives.
              if(button.isButtonPressed() && (!button.isToggleButton())) {
                button.setButtonPressed(false);
                needInval = true;
              }
            }
          }
        }
      }
      if(needInval)
        invalidate();
      
      // Returning false on a down event means Android sends no further events of that gesture to
      // this view.
      return bHandled;
    }
    
   /*
    * LightweightComponent.OnClickListener
    */
    @Override
    public void onClick(LightweightComponent cmp) {
      // Without a listener, clicks are ignored. The flash toggle falls to default because its
      // changes arrive through onToggle.
      if((m_listener != null) && (cmp instanceof SkinnableButton)) {
        SkinnableButton button = (SkinnableButton)cmp;
        switch(button.getButtonID()) {
          case CAPTURE_BUTTON:
            m_listener.onCaptureClicked(this);
            break;
  
          case FROM_GALLERY_BUTTON:
            m_listener.onGetFromGalleryClicked(this);
            break;
            
          case SHARE_IMAGE:
            m_listener.onShareImageClicked(this);
            break;
  
          case HELP_BUTTON:
            m_listener.onHelpClicked(this);
            break;
            
          case BACK_BUTTON_ID:
            m_listener.onBackClicked(this);
            break;
  
          case SAVE_IMAGE_BUTTON_ID:
            m_listener.onSaveImageClicked(this);
            break;
            
          case CAMERA_FLIP:
            m_listener.onCameraFlipClicked(this);
            break;
            
          default:
            break;
        }
      }
    }
    
    public void onClick(LightweightComponent cmp, Object arg) {
    }

    public void onToggle(LightweightComponent cmp, boolean bPressed) {
      // The state reported to the listener is read back from the button, not taken from the
      // bPressed argument.
      if((m_listener != null) && (cmp instanceof SkinnableToggleButton)) {
        SkinnableToggleButton button = (SkinnableToggleButton)cmp;
        switch(button.getButtonID()) {
          case TOGGLE_AUTO_FLASH:
            m_listener.onAutoFlashToggle(this, button.isButtonPressed());
            break;
            
          default:
            break;
        }
      }
    }
    
    /*
     * SLNSkinnable implementation.
     */
      @Override
      public void applySLNSkin(SLNSkin skin) {
        // The view keeps the result of getSafeSkin, while each button receives the skin argument
        // as passed in.
        m_skin = SLNSkinFactory.getSafeSkin(skin);
        Collection<SkinnableButton> buttons = m_buttons.values();
        for(SkinnableButton button : buttons) {
          button.applySLNSkin(skin);
        }
        // Before the first layout there is no size to prepare for; onSizeChanged handles it once
        // the view is measured.
        if(isLaidOut())
          m_skin.getDashboardImpl().prepareImpl(getWidth(), getHeight());
        invalidate();
      }
  
      @Override
      public SLNSkin getSLNSkin() {
        return m_skin;
      }
      
      @Override
      public void setDefaultSkin() {
        // Passes null, leaving the choice of skin to getSafeSkin in applySLNSkin.
        applySLNSkin(null);
      }
}
