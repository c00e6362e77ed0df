/*
 * Drives the camera features end to end under Robolectric: preview start and release across pause
 * and resume, the dashboard toggles shown for the cameras present, flash and focus modes around
 * one shot, switching between camera ids 0 and 1, rotation of the saved picture, the mapping from
 * sensor angle to rotation, and the choice of picture size. Captures go through DeviceCamera,
 * whose static photo is set before the capture tap and whose recorded modes are read afterwards.
 * Private fields and methods are reached by name through ReflectionHelpers, so renaming them
 * breaks these tests only at run time.
 */
package com.obvavik.sln_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import com.obvavik.sln_core.SLNOptions;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.conv.OpenCVHelpers;
import com.obvavik.sln_core.ui.ActionDashboardView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

/** Preview, auto-flash, camera flip, and the picture half of capture. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Reads the named private boolean field of the dashboard, and a misspelt name fails only when
     * the test runs.
     */
    private static boolean visible(ActionDashboardView dashboard, String flag) {
        return ReflectionHelpers.getField(dashboard, flag);
    }

    @Test
    public void previewStartsOnTheSurfaceAndStopsOnPause() {
        AppHarness.addCameras(true);
        ActivityController<DBNActivityMain> app = AppHarness.launchReady();
        DBNActivityMain main = app.get();
        View cameraView = main.findViewById(R.id.sln_surface_view);
        // The camera opens only once the surface reports ready, so before surfaceReady there is
        // none.
        assertNull("no camera before the surface exists", AppHarness.openCamera(main));

        AppHarness.surfaceReady(cameraView);
        Camera camera = AppHarness.openCamera(main);
        assertNotNull(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size preview = camera.getParameters().getPreviewSize();
        // The chosen preview size must fit inside the view and must equal the size the options ask
        // for.
        assertTrue(preview.width <= cameraView.getWidth() && preview.height <= cameraView.getHeight());
        assertEquals(preview.width, SLNOptions.getDesiredImgSize().x);
        assertEquals(preview.height, SLNOptions.getDesiredImgSize().y);
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        assertTrue(visible(dashboard, "m_bAutoFlashVisible"));
        assertTrue(visible(dashboard, "m_bCameraFlipVisible"));

        // Pausing releases the camera. After resume and idle, the camera is fetched again and must
        // be previewing.
        app.pause();
        assertTrue(shadowOf(camera).isReleased());
        app.resume();
        AppHarness.idle();
        assertTrue(shadowOf(AppHarness.openCamera(main)).isPreviewing());
    }

    @Test
    public void dashboardHidesFlashAndFlipTheDeviceLacks() {
        DBNActivityMain main = AppHarness.launchWithCamera(false).get();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        assertTrue(visible(dashboard, "m_bAutoFlashVisible"));
        // With false only auto-flash is offered, while true in the other tests makes flip
        // available and lets camera id 1 open.
        assertFalse(visible(dashboard, "m_bCameraFlipVisible"));
    }

    @Test
    public void autoFlashIsUsedForTheNextPictureOnlyAndSaved() throws Exception {
        ActivityController<DBNActivityMain> app = AppHarness.launchWithCamera(true);
        DBNActivityMain main = app.get();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);

        AppHarness.tap(dashboard, Env.enumButtonID.TOGGLE_AUTO_FLASH);
        assertTrue(dashboard.getAutoFlashButton().isButtonPressed());
        assertTrue(main.getSLNUser().getAutoFlash());

        // This is the JPEG the picture callback receives, so it must be set before the capture
        // tap.
        DeviceCamera.photo = AppHarness.photo();
        Camera camera = AppHarness.openCamera(main);
        AppHarness.tap(dashboard, Env.enumButtonID.CAPTURE_BUTTON);
        // DeviceCamera recorded these modes inside takePicture, so the shot used auto flash and
        // auto focus. The parameters read after the shot show flash back at off and focus at
        // continuous-video, which limits auto-flash to one picture.
        assertEquals("auto", DeviceCamera.shotFlashMode);
        assertEquals("auto", DeviceCamera.shotFocusMode);
        Camera.Parameters after = camera.getParameters();
        assertEquals("off", after.getFlashMode());
        assertEquals("continuous-video", after.getFocusMode());

        // Tearing the activity down fully and launching a fresh one shows that the setting comes
        // back from the stored profile, not from memory.
        app.pause().stop().destroy();
        DBNActivityMain next = AppHarness.launch().get();
        assertTrue("auto-flash is kept in the profile", next.getSLNUser().getAutoFlash());
        assertTrue(((ActionDashboardView) next.findViewById(R.id.main_dashboard_view)).getAutoFlashButton().isButtonPressed());
    }

    @Test
    public void flipSwitchesBetweenBackAndFrontCamera() {
        DBNActivityMain main = AppHarness.launchWithCamera(true).get();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        Camera back = AppHarness.openCamera(main);

        AppHarness.tap(dashboard, Env.enumButtonID.CAMERA_FLIP);
        // The flip opens id 1 and releases the back camera it replaced, and a second flip returns
        // to id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(AppHarness.openCamera(main)).isPreviewing());
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(main.findViewById(R.id.sln_surface_view), "isActiveCameraFront"));

        AppHarness.tap(dashboard, Env.enumButtonID.CAMERA_FLIP);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void capturedPictureIsRotatedForTheDeviceWithFrontCameraSwapped() throws Exception {
        DBNActivityMain main = AppHarness.launchWithCamera(true).get();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        AppHarness.tap(dashboard, Env.enumButtonID.CAMERA_FLIP);
        OrientationEventListener sensor = ReflectionHelpers.getField(main, "m_orientationListener");
        sensor.onOrientationChanged(10);
        assertEquals(90, main.getRotation());

        DeviceCamera.photo = AppHarness.photo();
        AppHarness.tap(dashboard, Env.enumButtonID.CAPTURE_BUTTON);
        File file = new File(main.getDir("temp_images", Context.MODE_PRIVATE), "cur_frame.jpg");
        Mat saved = Imgcodecs.imread(file.getPath());
        Mat photo = Imgcodecs.imdecode(new MatOfByte(AppHarness.photo()), Imgcodecs.IMREAD_COLOR);
        // The photo's rows equal the saved picture's columns, so it was given a quarter turn.
        assertEquals(photo.rows(), saved.cols());
        // Turns of 90 and 270 give the same dimensions, so the pixel difference decides. The saved
        // picture must be more than four times closer, by L1 norm, to the 270 turn than to the 90
        // turn.
        double off270 = Core.norm(saved, OpenCVHelpers.rotateImage(photo, 270), Core.NORM_L1);
        double off90 = Core.norm(saved, OpenCVHelpers.rotateImage(photo, 90), Core.NORM_L1);
        assertTrue("front camera at 90 turns the picture 270", off270 * 4 < off90);
        assertEquals(View.VISIBLE, main.findViewById(R.id.captured_image_view).getVisibility());
    }

    @Test
    public void orientationFallsIntoFourBucketsPlusTheLandscapeOffset() {
        DBNActivityMain main = AppHarness.launch().get();
        OrientationEventListener sensor = ReflectionHelpers.getField(main, "m_orientationListener");
        // Each pair is a sensor angle and then the expected rotation. The cases sit on both sides
        // of the edges at 45 and 225 and on 135 and 315, so the bands starting at 315, 45, 135 and
        // 225 give 90, 180, 270 and 0. For example, 100 falls in the band from 45 and gives 180,
        // and an unknown angle gives 90.
        int[][] cases = {{10, 90}, {330, 90}, {44, 90}, {45, 180}, {100, 180}, {135, 270}, {224, 270},
                {225, 0}, {300, 0}, {315, 90}, {OrientationEventListener.ORIENTATION_UNKNOWN, 90}};
        for (int[] c : cases) {
            sensor.onOrientationChanged(c[0]);
            assertEquals("sensor " + c[0], c[1], main.getRotation());
        }
    }

    @Test
    public void pictureSizeMatchesTheViewsShorterSideByAspect() {
        DBNActivityMain main = AppHarness.launchWithCamera(false).get();
        View cameraView = main.findViewById(R.id.sln_surface_view);
        Camera.Parameters params = AppHarness.openCamera(main).getParameters();
        // Replaces the supported picture sizes with four known entries, so the choice depends only
        // on the view sizes below.
        params.set("picture-size-values", "640x480,1280x720,1920x1080,1280x960");
        // Each row is the view width and height, then the expected picture width and height. For
        // example, a 1300x700 view must get 1280x720, while the same view turned to 700x1300 gets
        // 640x480.
        int[][] cases = {{1300, 700, 1280, 720}, {700, 1300, 640, 480}, {1000, 840, 1280, 720}, {960, 960, 640, 480}};
        for (int[] c : cases) {
            // The same parameters object is reused, so each call overwrites the previous row's
            // picture size. ClassParameter passes the primitive int type so that the private
            // method's signature matches.
            ReflectionHelpers.callInstanceMethod(cameraView, "matchPictureResolution",
                    ReflectionHelpers.ClassParameter.from(Camera.Parameters.class, params),
                    ReflectionHelpers.ClassParameter.from(int.class, c[0]),
                    ReflectionHelpers.ClassParameter.from(int.class, c[1]));
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3],
                    params.getPictureSize().width + "x" + params.getPictureSize().height);
        }
    }
}
