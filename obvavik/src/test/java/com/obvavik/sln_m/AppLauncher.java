/*
 * Launches the main activity, then writes to standard output each visible child of the main action
 * view with its position and size, the dashboard's buttons for its current view mode, and the
 * latest alert dialog. If the launch has started an activity for a result, that step is answered
 * as an accepted EULA and the dialog is read again. Nothing is asserted, so the run passes unless
 * a call throws.
 */
package com.obvavik.sln_m;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.ActionDashboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start command (see README): launches DBNActivityMain through its launcher intent under
 * Robolectric and prints what the user sees. Not part of the test suite's default run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        DBNActivityMain main = AppHarness.launch().get();
        System.out.println("== " + main.getTitle() + " started ==");
        ViewGroup page = main.findViewById(R.id.main_action_view);
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // Only visible children are printed, and left and top are relative to the action view.
            if (v.getVisibility() == View.VISIBLE)
                System.out.println("main page shows " + v.getClass().getSimpleName()
                        + " at " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
        }
        ActionDashboardView dashboard = main.findViewById(R.id.main_dashboard_view);
        StringBuilder buttons = new StringBuilder("dashboard buttons:");
        // The list comes from the static mapping for the dashboard's mode, not from its child
        // views.
        for (Env.enumButtonID id : ActionDashboardView.getButtonsForView(dashboard.getViewMode()))
            buttons.append(' ').append(id);
        System.out.println(buttons);
        AppHarness.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Peek leaves the pending intent queued. The dialog is fetched again after answering, so
        // the printed dialog is the one current at that point.
        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            AppHarness.answerEula(main, true);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        if (dialog != null) {
            TextView text = dialog.findViewById(R.id.eula_dlg_txt);
            // A dialog without the EULA text view prints an empty body.
            System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": "
                    + (text != null ? text.getText() : "") + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}
