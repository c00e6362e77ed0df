package com.obvavik.sln_m;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's part of the camera for the tests: Robolectric's camera, whose picture is a real
 * photo's JPEG bytes, and which notes the flash and focus modes that were set for the shot.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    public static byte[] photo;
    public static String shotFlashMode;
    public static String shotFocusMode;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        shotFlashMode = getParameters().getFlashMode();
        shotFocusMode = getParameters().getFocusMode();
        jpeg.onPictureTaken(photo, camera);
    }
}
