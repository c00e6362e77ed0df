/*
 * Exercises navigation and the profile through the main activity: help text in the camera,
 * captured and rating modes, the back chain from rating to captured to camera to finish, and the
 * achievements page and the logo that opens it. It also covers skins on the dashboard and its
 * buttons, About and Exit, the profile written on teardown and read on the next launch, and the
 * accelerometer turning the dashboard. The helpers select menu items by title, read the latest
 * help dialog's text, and reach the captured view by answering the gallery pick with a stored
 * photo.
 */
package com.obvavik.sln_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.ActionDashboardView;
import com.obvavik.sln_core.ui.AboutDialog;
import com.obvavik.sln_core.ui.CapturedImageView;
import com.obvavik.sln_core.ui.SkinnableButton;
import com.obvavik.sln_core.ui.charts.BarChart;
import com.obvavik.sln_core.ui.charts.BarChartContent;
import com.obvavik.sln_core.ui.charts.ProgressChartContent;
import com.obvavik.sln_core.ui.skins.DefaultSkin;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.user.RatingGroupItem;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Help, back, the menu's pages, the profile and orientation. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Builds a fresh menu through the activity and selects each item whose title matches exactly.
     * A title that matches nothing selects nothing and does not fail, so a later assertion is what
     * catches it.
     */
    private static void menu(DBNActivityMain main, String title) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title))
                main.onOptionsItemSelected(menu.getItem(i));
        AppHarness.idle();
    }

    private static String helpText() {
        // Fails unless the latest dialog is an alert titled Help. Its text is every child's text
        // joined with newlines, which requires each child to be a TextView.
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Help", shadowOf((AlertDialog) help).getTitle().toString());
        StringBuilder text = new StringBuilder();
        android.view.ViewGroup content = (android.view.ViewGroup) shadowOf((AlertDialog) help).getView();
        for (int i = 0; i < content.getChildCount(); i++)
            text.append(((TextView) content.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    /** A gallery image picked, rated and shown in the captured view. */
    private static DBNActivityMain galleryPicked() {
        DBNActivityMain main = AppHarness.launchReady().get();
        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.FROM_GALLERY_BUTTON);
        // This call removes the pick from the queue, and the result is delivered against that same
        // intent so the activity can match it to its request.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppHarness.storedPhoto(main)));
        // Idles so that the picked image has been rated and shown before the caller looks at it.
        AppHarness.idle();
        return main;
    }

    @Test
    public void helpShowsTheLayoutOfEachMode() {
        DBNActivityMain main = galleryPicked();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        AppHarness.tap(dashboard, Env.enumButtonID.HELP_BUTTON);
        // With the captured view up, help describes faces, and after a face is tapped it describes
        // saving from the rating view.
        assertTrue(helpText().contains(main.getString(R.string.captureview_help_face)));

        AppHarness.tapFace(main, 0);
        AppHarness.tap(dashboard, Env.enumButtonID.HELP_BUTTON);
        assertTrue(helpText().contains(main.getString(R.string.ratingview_help_save)));

        // Two backs lead from rating to captured to camera, where help must describe capture.
        AppHarness.tap(dashboard, Env.enumButtonID.BACK_BUTTON_ID);
        AppHarness.tap(dashboard, Env.enumButtonID.BACK_BUTTON_ID);
        AppHarness.controller(main).onHelpClicked(dashboard);
        assertTrue(helpText().contains(main.getString(R.string.cameraview_help_capture)));
    }

    @Test
    public void backStepsFromRatingToCapturedToCameraThenFinishes() {
        // A camera and a ready surface are needed so that returning to the camera view can open
        // the camera again.
        AppHarness.addCameras(false);
        DBNActivityMain main = galleryPicked();
        View camera = main.findViewById(R.id.sln_surface_view);
        AppHarness.surfaceReady(camera);
        AppHarness.tapFace(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ratings_view).getVisibility());

        AppHarness.tap(main.findViewById(R.id.main_dashboard_view), Env.enumButtonID.BACK_BUTTON_ID);
        CapturedImageView captured = main.findViewById(R.id.captured_image_view);
        assertEquals(View.VISIBLE, captured.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ratings_view).getVisibility());
        assertNotNull("the gallery image is kept", captured.getImage());

        // Back from the captured view returns to the camera without finishing, and only back from
        // the camera view finishes the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.GONE, captured.getVisibility());
        assertNotNull("the camera runs again", AppHarness.openCamera(main));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void achievementsPageShowsGroupsProgressAndLevel() {
        DBNActivityMain main = AppHarness.launchReady().get();
        // The ratings fall into two-point bands: 9 and 9.5 in 8-10, 7 in 6-8, 5 and 5.5 in 4-6, 3
        // in 2-4 and 1 in 0-2. These give the counts below, listed from the highest band down.
        for (float rating : new float[] {1f, 3f, 5f, 5.5f, 7f, 9f, 9.5f})
            main.getSLNUser().addRating(rating);
        menu(main, "Achievements");
        ViewFlipper flipper = main.findViewById(R.id.main_view_flipper);
        // Child 1 of the flipper is the achievements page, and child 0 is the main page that back
        // returns to below.
        assertEquals(1, flipper.getDisplayedChild());

        BarChartContent bars = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "m_userProfileController"), "m_ratingsContent");
        String[] labels = {"8-10", "6-8", "4-6", "2-4", "0-2"};
        float[] counts = {2, 1, 2, 1, 1};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], bars.getLabel(i).getLabel());
            assertEquals(counts[i], bars.getDataPoints(i)[0], 0f);
        }
        ProgressChartContent progress = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "m_userProfileController"), "m_progressContent");
        // The progress chart's first aggregate is 2 out of a maximum of 20.
        assertEquals(2f, progress.getAggregate(0), 0f);
        assertEquals(20f, progress.getMaxTotal(), 0f);
        assertEquals("Douchebag detector", ((TextView) main.findViewById(R.id.achievement_text)).getText().toString());
        BarChart chart = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "m_userProfileController"), "m_ratingsChart");
        // Idling before clearing lets pending draws settle, so the flag read after the next idle
        // comes only from adding a label.
        AppHarness.idle();
        shadowOf(chart).clearWasInvalidated();
        bars.addLabel("10-12", new float[] {1});
        AppHarness.idle();
        assertTrue("changed content is drawn", shadowOf(chart).wasInvalidated());

        main.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        // Clicking the logo must open the same page as the menu item.
        main.findViewById(R.id.sln_logo).performClick();
        assertEquals("the logo opens the page too", 1, flipper.getDisplayedChild());
    }

    @Test
    public void logoFlashesWhenARatingChangesTheLevel() {
        DBNActivityMain main = AppHarness.launchReady().get();
        View logo = main.findViewById(R.id.sln_logo);
        // Idle, clear, idle and expect no invalidation: this baseline shows that the logo is not
        // redrawn by itself, so the later invalidation comes from the level change.
        AppHarness.idle();
        shadowOf(logo).clearWasInvalidated();
        AppHarness.idle();
        assertFalse(shadowOf(logo).wasInvalidated());
        // Six ratings of 5 lift the user to LEVEL_2, which must flash the logo.
        for (int i = 0; i < 6; i++)
            main.getSLNUser().addRating(5f);
        assertEquals(Env.enumUserLevel.LEVEL_2, main.getSLNUser().getAchievementLevel().getUserLevel());
        AppHarness.idle();
        assertTrue(shadowOf(logo).wasInvalidated());
    }

    @Test
    public void dashboardTakesASkinAfterLayoutAndButtonsResetToTheDefault() {
        DBNActivityMain main = AppHarness.launchReady().get();
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        // A second DefaultSkin is built through its Context constructor by reflection. Applying it
        // to the gallery button and then resetting to the default must leave the button working,
        // as the pick it starts shows.
        SLNSkin other = ReflectionHelpers.callConstructor(DefaultSkin.class, ReflectionHelpers.ClassParameter.from(Context.class, main));
        Map<Env.enumButtonID, SkinnableButton> buttons = ReflectionHelpers.getField(dashboard, "m_buttons");
        buttons.get(Env.enumButtonID.FROM_GALLERY_BUTTON).applySLNSkin(other);
        buttons.get(Env.enumButtonID.FROM_GALLERY_BUTTON).setDefaultSkin();
        AppHarness.tap(dashboard, Env.enumButtonID.FROM_GALLERY_BUTTON);
        assertNotNull("the default skin's button answers", shadowOf(main).getNextStartedActivityForResult());

        dashboard.applySLNSkin(other);
        // Once the whole dashboard takes the skin, the skin's dashboard rectangle must equal the
        // dashboard's laid-out bounds from the origin.
        assertEquals(new android.graphics.Rect(0, 0, dashboard.getWidth(), dashboard.getHeight()), other.getDashboardImpl().getRect());
    }

    @Test
    public void aboutShowsTheAppInfoAndExitFinishes() {
        DBNActivityMain main = AppHarness.launchReady().get();
        menu(main, "About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        assertTrue(about.isShowing());
        // About is reached by its menu title and must be an AboutDialog whose info text names
        // version 1.0. Exit, reached the same way, finishes the activity.
        assertTrue(((TextView) about.findViewById(R.id.about_dlg_app_info)).getText().toString().contains("Version 1.0"));
        assertFalse(main.isFinishing());
        menu(main, "Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileIsWrittenAndReadBack() {
        ActivityController<DBNActivityMain> app = AppHarness.launchReady();
        DBNActivityMain main = app.get();
        main.getSLNUser().addRating(9f);
        main.getSLNUser().addRating(1.5f);
        main.getSLNUser().setAutoFlash(true);
        // After pause, stop and destroy, the profile must exist as user_profile.xml in the user
        // directory.
        app.pause().stop().destroy();
        File profile = new File(RuntimeEnvironment.getApplication().getDir("user", Context.MODE_PRIVATE), "user_profile.xml");
        assertTrue(profile.exists());

        DBNActivityMain next = AppHarness.launch().get();
        // On the second launch answerEula must return null, which the test reads as the EULA not
        // being asked again.
        assertNull("the EULA stays accepted", AppHarness.answerEula(next, true));
        // 9 lands in VERY_HIGH with count 1 and total 9, 1.5 lands in VERY_LOW, and auto-flash
        // comes back set.
        RatingGroupItem veryHigh = next.getSLNUser().getRatings().get(Env.enumRatingGroup.VERY_HIGH);
        assertEquals(1, veryHigh.count);
        assertEquals(9f, veryHigh.total, 0f);
        assertEquals(1.5f, next.getSLNUser().getRatings().get(Env.enumRatingGroup.VERY_LOW).total, 0f);
        assertTrue(next.getSLNUser().getAutoFlash());
        // Passing the recorded version and sizes must report that neither the rating data nor the
        // classifier needs rebuilding.
        assertFalse("recorded versions and sizes: no rebuild", next.getSLNUser().needRatingUpdate("1.0", 74458));
        assertFalse(next.getSLNUser().needClassifierUpdate("1.0", 51856));
    }

    @Test
    public void sensorTurnsTheDashboard() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is added before launch so the activity can register for it when it
        // starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        DBNActivityMain main = AppHarness.launchReady().get();

        // Gravity along negative x gives rotation 180, and the dashboard's private rotation field
        // must follow it.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0f, 0f}).build());
        assertEquals(180, main.getRotation());
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        assertEquals(180, (int) ReflectionHelpers.getField(dashboard, "m_rotation"));
    }
}
