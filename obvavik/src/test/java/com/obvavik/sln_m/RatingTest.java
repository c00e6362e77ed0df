/*
 * Checks the rating pipeline through the main activity: loading the rating engine behind a
 * progress dialog, rebuilding model files when the profile records older versions, rating every
 * face in a camera capture, handling an empty picture, and rating gallery picks without counting
 * them. It also covers the rating view's label and layout, saving to the media store, and sharing.
 * Captures set DeviceCamera.photo before the capture tap, and the controller's private
 * CaptureDataState is read for ratings, faces and the selection. Camera captures add to the user's
 * rating count, while gallery images are rated but add nothing.
 */
package com.obvavik.sln_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.View;

import com.obvavik.sln_core.CaptureDataState;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.CapturedImageView;
import com.obvavik.sln_core.ui.SLNRatingsView;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rating engine, capture, gallery, face selection, save and share. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private static CaptureDataState state(DBNActivityMain main) {
        // Reads the controller's private state by field name.
        return ReflectionHelpers.getField(AppHarness.controller(main), "m_state");
    }

    private static DBNActivityMain captured() {
        // Uses the back camera only and feeds a real photo to the shot, then captures, so the
        // activity is returned in the captured view.
        DBNActivityMain main = AppHarness.launchWithCamera(false).get();
        DeviceCamera.photo = AppHarness.photo();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.CAPTURE_BUTTON);
        return main;
    }

    /** Draws a view as the screen would and returns the picture. */
    private static Bitmap drawn(View view) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        // Drawing it also checks that the draw path does not throw.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    private static DBNActivityMain ratingView() {
        DBNActivityMain main = captured();
        AppHarness.tapFace(main, 0);
        return main;
    }

    @Test
    public void ratingEngineLoadsBehindAProgressDialog() {
        DBNActivityMain main = AppHarness.launch().get();
        // The progress dialog is the latest one right after launch, and it must be gone once the
        // EULA is accepted and the loader has been waited for.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("Loading rating engine...", shadowOf((ProgressDialog) progress).getMessage().toString());
        AppHarness.answerEula(main, true);
        AppHarness.waitForLoader(main);
        assertFalse(progress.isShowing());
        assertFalse(AppHarness.controller(main).needToLoadClassifier());
        // The model is written into the private cascade directory, and its byte length is checked
        // against the expected size.
        File model = new File(main.getDir("cascade", Context.MODE_PRIVATE), "sln_ratings_test.xml");
        assertEquals(74458, model.length());
    }

    @Test
    public void filesAreRebuiltWhenTheVersionsDiffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
        File model = new File(cascadeDir, "sln_ratings_test.xml");
        File cascade = new File(cascadeDir, "lbpcascade_frontalface.xml");
        // Both files start with junk, and the profile records version 0.9 and size 5 for each, so
        // launching must replace them with the full files. The profile's eula-version is 1.0, and
        // the EULA is not answered here.
        Files.write(model.toPath(), "stale".getBytes());
        Files.write(cascade.toPath(), "stale".getBytes());
        Files.write(new File(context.getDir("user", Context.MODE_PRIVATE), "user_profile.xml").toPath(),
                ("<user_doc><user_profile eula-version=\"1.0\" classifier-version=\"0.9\" classifier-size=\"5\""
                        + " rating-version=\"0.9\" rating-size=\"5\"/></user_doc>").getBytes());
        DBNActivityMain main = AppHarness.launch().get();
        AppHarness.waitForLoader(main);
        assertEquals(74458, model.length());
        assertEquals(51856, cascade.length());
        assertFalse(AppHarness.controller(main).needToLoadClassifier());
    }

    @Test
    public void capturedPictureShowsEveryFaceRatedAndCountsForTheUser() {
        DBNActivityMain main = captured();
        CapturedImageView view = main.findViewById(R.id.captured_image_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sln_surface_view).getVisibility());
        // The captured picture is shown in place of the camera surface, with an image 580 pixels
        // wide.
        assertEquals(580, view.getImage().getWidth());
        float[] ratings = state(main).getRatings();
        // The photo must yield at least two faces.
        assertTrue("faces found: " + ratings.length, ratings.length >= 2);
        for (float rating : ratings) {
            assertTrue(rating >= 0 && rating <= 10);
            // Each rating lies in 0 to 10 and has at most one decimal place: 7.3 gives
            // round(73.0)/10 = 7.3 and passes, while 7.34 gives 7.3 and fails.
            assertEquals(rating, Math.round(rating * 10) / 10f, 0f);
        }
        // Each rated face of a camera capture counts once for the user.
        assertEquals(ratings.length, main.getSLNUser().getTotalRatingCount());

        // the captured view frames each face with its rating, and draws them
        Object overlay = ReflectionHelpers.getField(view, "m_faceDetectView");
        // The overlay must hold the same faces as the state and, index by index, the same ratings.
        assertEquals(state(main).getFaces(), ReflectionHelpers.callInstanceMethod(overlay, "getFaces"));
        for (int i = 0; i < ratings.length; i++)
            assertEquals(ratings[i], (float) ReflectionHelpers.callInstanceMethod(overlay, "getRating",
                    ReflectionHelpers.ClassParameter.from(int.class, i)), 0f);
        drawn(view);
    }

    @Test
    public void unreadablePictureShowsAnEmptyCaptureAndCountsNothing() {
        DBNActivityMain main = AppHarness.launchWithCamera(false).get();
        ((OrientationEventListener) ReflectionHelpers.getField(main, "m_orientationListener")).onOrientationChanged(10);
        // With rotation set to 90 by sensor angle 10 above, an empty byte array reaches the
        // picture callback as the JPEG.
        DeviceCamera.photo = new byte[0];
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.CAPTURE_BUTTON);
        CapturedImageView view = main.findViewById(R.id.captured_image_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        drawn(view);
        // An empty JPEG still shows the captured view and draws, but adds no rating.
        assertEquals(0, main.getSLNUser().getTotalRatingCount());
    }

    @Test
    public void newCapturedViewTakesASkinAndDrawsBeforeItHasAnImage() {
        DBNActivityMain main = AppHarness.launch().get();
        // A view made outside the layout and given a null skin must draw with no image, and the
        // 100x100 layout gives drawn a non-zero size.
        CapturedImageView view = new CapturedImageView(main);
        view.applySLNSkin(null);
        view.layout(0, 0, 100, 100);
        drawn(view);
    }

    @Test
    public void galleryImageIsRatedButNotCounted() {
        DBNActivityMain main = AppHarness.launchReady().get();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.FROM_GALLERY_BUTTON);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick uses request code 1, and the started intent carries the GET_CONTENT request
        // inside EXTRA_INTENT, as a chooser does.
        assertEquals(1, pick.requestCode);
        Intent asked = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppHarness.storedPhoto(main)));
        AppHarness.idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.captured_image_view).getVisibility());
        // A gallery image is marked external and is rated like a capture, but the user's count
        // stays 0.
        assertTrue(state(main).hasExternalImage());
        assertTrue(state(main).getRatings().length >= 2);
        assertEquals(0, main.getSLNUser().getTotalRatingCount());
    }

    @Test
    public void cancelledOrUnreadablePickResetsForAnotherPick() {
        DBNActivityMain main = AppHarness.launchReady().get();
        View dashboard = main.findViewById(R.id.main_dashboard_view);
        AppHarness.tap(dashboard, Env.enumButtonID.FROM_GALLERY_BUTTON);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick returns the state to normal so that the gallery button can start
        // another pick.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(state(main).isStateNormal());

        AppHarness.tap(dashboard, Env.enumButtonID.FROM_GALLERY_BUTTON);
        pick = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("another pick can start", pick);
        Uri uri = AppHarness.storedPhoto(main);
        // Deleting the file behind the URI makes the second pick unreadable, so the state must be
        // normal again and the captured view must stay hidden.
        new File(SLNRatingsView.GetPathFromUri(main.getContentResolver(), uri)).delete();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(state(main).isStateNormal());
        assertEquals(View.GONE, main.findViewById(R.id.captured_image_view).getVisibility());
    }

    @Test
    public void galleryFileWithoutAProviderIsReadFromItsPath() throws Exception {
        DBNActivityMain main = AppHarness.launchReady().get();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.FROM_GALLERY_BUTTON);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A file URI in the cache directory is read from its path, with no content provider
        // involved.
        File photo = new File(main.getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), AppHarness.photo());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHarness.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.captured_image_view).getVisibility());
        assertTrue(state(main).getRatings().length >= 2);
    }

    @Test
    public void tappedFaceOpensTheRatingViewWithItsLabel() {
        DBNActivityMain main = ratingView();
        SLNRatingsView ratings = main.findViewById(R.id.ratings_view);
        assertEquals(View.VISIBLE, ratings.getVisibility());
        assertEquals(0, state(main).getSelectedFaceID());
        Bitmap screen = drawn(ratings);
        Object frame = ReflectionHelpers.getField(ratings, "m_ratingFrame");
        Object label = ReflectionHelpers.getField(frame, "m_ratingTypeLabel");
        // The label must be the resource bundle's string for the selected face's rating.
        assertEquals(new ResourceIDBundle_M().getStringForRating(state(main).getSelectedRating()),
                ReflectionHelpers.callInstanceMethod(label, "getLabel"));

        // the frame's lines are opaque in their middle, and the label's text is centred in its box
        Rect frameRect = ReflectionHelpers.getField(frame, "m_drawRect");
        // The middle pixel of the frame's top line must be opaque white.
        assertEquals(Color.WHITE, screen.getPixel(screen.getWidth() / 2, frameRect.top));
        Rect box = SLNSkinFactory.getDefaultSkin().getRatingTypeImpl().getRect();
        Paint text = ReflectionHelpers.getField(label, "m_labelClr");
        float baseline = ReflectionHelpers.getField(label, "m_labelY");
        // The baseline sits half the text size below the box's centre. For example, a box centred
        // at 50 with 20-pixel text must have its baseline at 60, within 0.01.
        assertEquals(box.exactCenterY(), baseline - text.getTextSize() / 2, 0.01f);
    }

    @Test
    public void saveInsertsTheCompositeIntoTheMediaStore() throws Exception {
        DBNActivityMain main = ratingView();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.SAVE_IMAGE_BUTTON_ID);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must read sln_ followed by digit groups of four, two and two joined by
        // hyphens, then -T, more digits and saved.
        assertTrue(toast, toast.matches("sln_\\d{4}-\\d\\d-\\d\\d-T\\d+ saved"));
        // The composite is expected at the first row of external images, and its file path must
        // resolve and carry an EXIF DateTime.
        Uri saved = Uri.parse("content://media/external/images/media/1");
        String path = SLNRatingsView.GetPathFromUri(main.getContentResolver(), saved);
        assertNotNull(path);
        assertNotNull(new ExifInterface(path).getAttribute("DateTime"));

        // the app's name is written 8dp high whatever the screen's density
        RuntimeEnvironment.setQualifiers("xhdpi");
        float[] textSize = new float[1];
        // This canvas draws nothing and only records the text size of the last drawText call.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textSize[0] = paint.getTextSize();
            }
        };
        ReflectionHelpers.callInstanceMethod(main.findViewById(R.id.ratings_view), "drawAppName",
                ReflectionHelpers.ClassParameter.from(Canvas.class, canvas),
                ReflectionHelpers.ClassParameter.from(int.class, 400), ReflectionHelpers.ClassParameter.from(int.class, 200));
        assertEquals(16f, textSize[0], 0f);
    }

    @Test
    public void shareSendsAJpegAndItsResultDeletesIt() {
        DBNActivityMain main = ratingView();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.SHARE_IMAGE);
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The share's request code is 1000 above the index that createShareImageFile takes, so
        // subtracting 1000 finds the file that was sent.
        File shared = SLNRatingsView.createShareImageFile(share.requestCode - 1000, main);
        assertTrue(shared.length() > 0);
        // An OK result from the share must delete the shared file.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertFalse(shared.exists());
    }
}
