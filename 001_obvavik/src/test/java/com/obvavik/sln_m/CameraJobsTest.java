package com.obvavik.sln_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.obvavik.sln_core.SLNOptions;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.ActionDashboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 11 and 12: camera preview, auto-flash and camera flip. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private static boolean visible(ActionDashboardView dashboard, String flag) {
        return ReflectionHelpers.getField(dashboard, flag);
    }

    @Test
    public void previewStartsOnTheSurfaceAndStopsOnPause() {
        AppHarness.addCameras(true);
        ActivityController<DBNActivityMain> app = AppHarness.launchReady();
        DBNActivityMain main = app.get();
        View cameraView = main.findViewById(R.id.sln_surface_view);
        assertNull("no camera before the surface exists", AppHarness.openCamera(main));

        AppHarness.surfaceReady(cameraView);
        Camera camera = AppHarness.openCamera(main);
        assertNotNull(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size preview = camera.getParameters().getPreviewSize();
        assertTrue(preview.width <= cameraView.getWidth() && preview.height <= cameraView.getHeight());
        assertEquals(preview.width, SLNOptions.getDesiredImgSize().x);
        assertEquals(preview.height, SLNOptions.getDesiredImgSize().y);
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        assertTrue(visible(dashboard, "m_bAutoFlashVisible"));
        assertTrue(visible(dashboard, "m_bCameraFlipVisible"));

        app.pause();
        assertTrue(shadowOf(camera).isReleased());
        app.resume();
        AppHarness.idle();
        assertTrue(shadowOf(AppHarness.openCamera(main)).isPreviewing());
    }

    @Test
    public void dashboardHidesFlashAndFlipTheDeviceLacks() {
        AppHarness.addCameras(false);
        DBNActivityMain main = AppHarness.launchReady().get();
        AppHarness.surfaceReady(main.findViewById(R.id.sln_surface_view));
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        assertTrue(visible(dashboard, "m_bAutoFlashVisible"));
        assertFalse(visible(dashboard, "m_bCameraFlipVisible"));
    }

    @Test
    public void autoFlashIsUsedForTheNextPictureOnlyAndSaved() throws Exception {
        AppHarness.addCameras(true);
        ActivityController<DBNActivityMain> app = AppHarness.launchReady();
        DBNActivityMain main = app.get();
        AppHarness.surfaceReady(main.findViewById(R.id.sln_surface_view));
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);

        AppHarness.tap(dashboard, Env.enumButtonID.TOGGLE_AUTO_FLASH);
        assertTrue(dashboard.getAutoFlashButton().isButtonPressed());
        assertTrue(main.getUser_2().getAutoFlash());

        DeviceCamera.photo = AppHarness.photo();
        Camera camera = AppHarness.openCamera(main);
        AppHarness.tap(dashboard, Env.enumButtonID.CAPTURE_BUTTON);
        assertEquals("auto", DeviceCamera.shotFlashMode);
        assertEquals("auto", DeviceCamera.shotFocusMode);
        Camera.Parameters after = camera.getParameters();
        assertEquals("off", after.getFlashMode());
        assertEquals("continuous-video", after.getFocusMode());

        app.pause().stop().destroy();
        DBNActivityMain next = AppHarness.launch().get();
        assertTrue("auto-flash is kept in the profile", next.getUser_2().getAutoFlash());
        assertTrue(((ActionDashboardView) next.findViewById(R.id.main_dashboard_view)).getAutoFlashButton().isButtonPressed());
    }

    @Test
    public void flipSwitchesBetweenBackAndFrontCamera() {
        AppHarness.addCameras(true);
        DBNActivityMain main = AppHarness.launchReady().get();
        AppHarness.surfaceReady(main.findViewById(R.id.sln_surface_view));
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        Camera back = AppHarness.openCamera(main);

        AppHarness.tap(dashboard, Env.enumButtonID.CAMERA_FLIP);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(AppHarness.openCamera(main)).isPreviewing());
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(main.findViewById(R.id.sln_surface_view), "isActiveCameraFront"));

        AppHarness.tap(dashboard, Env.enumButtonID.CAMERA_FLIP);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
