package com.obvavik.sln_m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obvavik.sln_core.EulaActivity;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.CapturedImageView;
import com.obvavik.sln_core.ui.StretchImageHelper;
import com.obvavik.sln_core.view_control.MainActionViewController;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as its host and user would: launcher start, EULA answer, surface, taps. */
public final class AppHarness {

    private AppHarness() {
    }

    public static ActivityController<DBNActivityMain> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvavik.sln_m");
        return Robolectric.buildActivity(DBNActivityMain.class, launch).setup();
    }

    /** Answers the EULA screen that the main activity started; returns null if none was started. */
    public static EulaActivity answerEula(Activity main, boolean accept) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request == null || !request.intent.getComponent().getClassName().equals(EulaActivity.class.getName()))
            return null;
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, request.intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        shadowOf(main).receiveResult(request.intent, shadowOf(eula).getResultCode(), null);
        return eula;
    }

    /** Launches the app, accepts the EULA and waits for the rating engine to load. */
    public static ActivityController<DBNActivityMain> launchReady() {
        ActivityController<DBNActivityMain> controller = launch();
        answerEula(controller.get(), true);
        waitForLoader(controller.get());
        return controller;
    }

    /** Cameras added, the app launched and ready, and the camera view's surface there. */
    public static ActivityController<DBNActivityMain> launchWithCamera(boolean withFrontCamera) {
        addCameras(withFrontCamera);
        ActivityController<DBNActivityMain> controller = launchReady();
        surfaceReady(controller.get().findViewById(R.id.sln_surface_view));
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background loader finish and its result reach the UI thread. */
    public static void waitForLoader(DBNActivityMain main) {
        for (int i = 0; i < 400; i++) {
            idle();
            if ((Boolean) ReflectionHelpers.getField(controller(main), "m_bDetectorReady"))
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("the rating engine did not load");
    }

    public static MainActionViewController controller(DBNActivityMain main) {
        return ReflectionHelpers.getField(main, "m_mainActionController");
    }

    /**
     * The device's cameras: a back camera (id 0) with flash "auto" and continuous-video focus, and,
     * when asked for, a front camera (id 1) with neither.
     */
    public static void addCameras(boolean withFront) {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "auto,off", "auto,continuous-video");
        if (withFront)
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "off", "fixed");
    }

    private static void addCamera(int id, int facing, String flashModes, String focusModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        params.set("flash-mode-values", flashModes);
        params.set("focus-mode-values", focusModes);
        params.setFocusMode(focusModes.split(",")[0]);
        camera.release();
    }

    /** A photo with three frontal faces (opencv-doc's example.jpg, scaled down). */
    public static byte[] photo() {
        try (java.io.InputStream in = AppHarness.class.getResourceAsStream("/faces.jpg")) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's part of a gallery pick: the photo stored in the media store, as its Uri. */
    public static Uri storedPhoto(Activity activity) {
        Bitmap photo = BitmapFactory.decodeByteArray(photo(), 0, photo().length);
        return Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo, "t.jpg", "t.jpg"));
    }

    /** A finger on a rated face of the captured view, where the view draws it. */
    public static void tapFace(DBNActivityMain main, int face) {
        CapturedImageView view = main.findViewById(R.id.captured_image_view);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        org.opencv.core.Rect[] faces = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "m_faceDetectView"), "getFaces");
        android.graphics.Rect r = new android.graphics.Rect(faces[face].x, faces[face].y,
                faces[face].x + faces[face].width, faces[face].y + faces[face].height);
        StretchImageHelper.transformRect(r, (StretchImageHelper.ImgTransform) ReflectionHelpers.getField(view, "m_trans"));
        touch(view, r.centerX(), r.centerY());
    }

    /** The camera the app has open, or null. */
    public static Camera openCamera(DBNActivityMain main) {
        return ReflectionHelpers.getField(main.findViewById(R.id.sln_surface_view), "mCamera");
    }

    /** The host's part: the camera view's surface comes into being. */
    public static void surfaceReady(View cameraView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) cameraView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, cameraView.getWidth(), cameraView.getHeight());
        }
    }

    /** A finger on the dashboard button: down then up at its centre. */
    public static void tap(View dashboard, Env.enumButtonID button) {
        android.graphics.Rect r = SLNSkinFactory.getDefaultSkin().getButtonImpl(button).getRect();
        touch(dashboard, r.centerX(), r.centerY());
    }

    public static void touch(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
