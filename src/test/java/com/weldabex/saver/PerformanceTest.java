/*
 * Checks the recording screen DelokRekamanNe with the StandIn rule in place for each test. Most
 * tests go through load, which opens the screen for a performance key and waits for a ready view.
 * Assertions then read text views, the recent-tracks list, the floating menu and the intents that
 * clicks start. The failure test waits on the error layout instead, and the rating test works
 * through the shared AturanPinter preferences.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.weldabex.saver.activity.DelokAransemen;
import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.PerpomeCahCilik;
import com.weldabex.saver.core.AturanPinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {
    /**
     * As a JUnit rule, StandIn wraps every test method, so each test starts with it in place.
     */
    @Rule
    public StandIn server = new StandIn();

    static DelokRekamanNe load(String performanceKey) throws Exception {
        final DelokRekamanNe activity = open(DelokRekamanNe.class, "performanceKey", performanceKey);
        // jalokMudunTrus turning VISIBLE serves as the ready signal; PlayTest reuses load for the
        // same purpose.
        waitFor(() -> activity.findViewById(R.id.jalokMudunTrus).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The buttons added to the floating menu, its own button left out.
     */
    static int menuButtons(DelokRekamanNe activity) {
        FloatingActionMenu menu = activity.findViewById(R.id.menuneNgopsen);
        int buttons = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) buttons++;
        }
        // For example, a menu with four FloatingActionButton children yields 3; a menu with none
        // would give -1.
        return buttons - 1;
    }

    private static String text(DelokRekamanNe activity, int id) {
        // The view must be a TextView or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordingItsArrangementAndOpensItsJoins() throws Exception {
        DelokRekamanNe activity = load("p_bengawan_seed");
        assertEquals("Bengawan Solo", ((Toolbar) activity.findViewById(R.id.tolbar)).getTitle().toString());
        assertEquals("Open duet, join me!", text(activity, R.id.pesan));
        // The trailing newline pins the value to the end of its line, so a longer value that
        // starts with DUET would not match.
        assertTrue(text(activity, R.id.performInfo).contains("Ensemble Type : DUET\n"));
        assertTrue(text(activity, R.id.performInfo).contains("Video Duration : 03:05\n"));
        assertTrue(text(activity, R.id.arancemenInpo).contains("Owner Name : melati_sings\n"));
        assertTrue(text(activity, R.id.arancemenInpo).contains("Normal File Size : 46.9 KB\n"));
        assertEquals(3, rows((RecyclerView) activity.findViewById(R.id.muterViewRecentTracks)));
        // A video gets the Facebook, download and play buttons.
        assertEquals(3, menuButtons(activity));

        activity.findViewById(R.id.joincount).performClick();
        // started returns the intent the click launched; the joins list opens with the same
        // performance key.
        Intent joins = started(activity);
        assertEquals(PerpomeCahCilik.class.getName(), joins.getComponent().getClassName());
        assertEquals("p_bengawan_seed", joins.getStringExtra("performanceKey"));

        activity.findViewById(R.id.deokArancemen).performClick();
        Intent arrangement = started(activity);
        assertEquals(DelokAransemen.class.getName(), arrangement.getComponent().getClassName());
        // The arrangement key comes from the loaded data, not from the performance key.
        assertEquals("arr_bengawan", arrangement.getStringExtra("arrKey"));
    }

    @Test
    public void anAudioRecordingHasNoFacebookButtonAndNoJoinsButtonWithoutJoins() throws Exception {
        DelokRekamanNe activity = load("p_halo_solo");
        // The audio recording lacks the Facebook button, leaving download and play; with no joins,
        // the joins view is GONE.
        assertEquals(2, menuButtons(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.joincount).getVisibility());
        assertTrue(text(activity, R.id.performInfo).contains("Perform Type: Audio\n"));
    }

    @Test
    public void anUnknownKeyShowsTheErrorViewAndOffersToTryAgain() throws Exception {
        // load cannot be used here because its ready view never appears on failure.
        final DelokRekamanNe activity = open(DelokRekamanNe.class, "performanceKey", "nope");
        waitFor(() -> activity.findViewById(R.id.layotteErorBos).getVisibility() == View.VISIBLE);
        // The expected text is the string resource formatted with the key; the same message fills
        // both the error view and the dialog.
        String message = activity.getString(R.string.jupuk_data_gagal, "nope");
        assertEquals(message, text(activity, R.id.infoneEror));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theRatingPromptWaitsForItsTime() throws Exception {
        load("p_halo_solo");
        // With default preferences the prompt is not yet due, so the first load shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        AturanPinter preferences = new AturanPinter(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the next load sees a rate time of 0 and shows the
        // prompt.
        preferences.editor().putLong("ratetime", 0L).commit();
        DelokRekamanNe activity = load("p_halo_solo");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ratingen), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the prompt replaces the 0 with a positive time.
        assertTrue(preferences.getRateTime() > 0L);
    }
}
