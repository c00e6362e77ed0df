/*
 * Robolectric tests launch the main activity through AppHarness, which answers the EULA and
 * returns the EULA activity, or null when none was shown. The first test launches twice so the
 * second launch can show whether the first answer was remembered. The other tests check where the
 * dialog text comes from, and that declining ends the main activity.
 */
package com.obvavik.sln_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obvavik.sln_core.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start through the launcher, the EULA, and its answer remembered. */
@RunWith(RobolectricTestRunner.class)
public class StartEulaTest {

    @Test
    public void acceptedEulaIsStoredAndNotShownAgain() {
        ActivityController<DBNActivityMain> first = AppHarness.launch();
        DBNActivityMain main = first.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sln_surface_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_dashboard_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sln_logo).getVisibility());

        EulaActivity eula = AppHarness.answerEula(main, true);
        assertNotNull("the first start shows the EULA", eula);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("End User Agreement", shadowOf(dialog).getTitle().toString());
        // Accepting closes only the EULA activity; the main activity it sits over must stay
        // running.
        assertTrue(eula.isFinishing());
        assertFalse(main.isFinishing());
        // The first instance is destroyed before relaunching, so only stored state can keep the
        // EULA from showing on the second launch.
        first.pause().stop().destroy();

        ActivityController<DBNActivityMain> second = AppHarness.launch();
        assertNull("an accepted EULA is not shown again", AppHarness.answerEula(second.get(), true));
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void eulaTextComesFromRawResource() {
        DBNActivityMain main = AppHarness.launch().get();
        AppHarness.answerEula(main, true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.eula_dlg_txt);
        // Only a fragment is matched, so other wording in the raw text can change without breaking
        // this.
        assertTrue(text.getText().toString().contains("rates faces"));
    }

    @Test
    public void declinedEulaFinishesTheApp() {
        DBNActivityMain main = AppHarness.launch().get();
        AppHarness.answerEula(main, false);
        // Declining finishes the main activity itself, not just the dialog.
        assertTrue(main.isFinishing());
    }
}
