/*
 * Checks with Robolectric that the arrangement screen DelokAransemen, opened with an "arrKey"
 * extra, fills in its title, owner and info text. Its owner avatar and player controls must start
 * the account and music screens with the expected extras, and an unknown key must show the error
 * layout instead. Both tests go through load, which blocks until either the jalokMudunTrus view or
 * the error layout is visible, so no assertion runs against a screen that is still loading.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.DelokAransemen;
import com.weldabex.saver.activity.PerpommeSengGawe;
import com.weldabex.saver.activity.PlayereMusik;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArrangementTest {
    @Rule
    public StandIn server = new StandIn();

    static DelokAransemen load(String arrKey) throws Exception {
        final DelokAransemen activity = open(DelokAransemen.class, "arrKey", arrKey);
        // Both outcomes end the loading, so the wait accepts either one. Waiting only for the
        // success view would never be satisfied in the bad-key test.
        waitFor(() -> activity.findViewById(R.id.jalokMudunTrus).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layotteErorBos).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheArrangementItsOwnerAndPlaysItsAudio() throws Exception {
        DelokAransemen activity = load("arr_bengawan");
        assertEquals("Bengawan Solo", ((TextView) activity.findViewById(R.id.arancemenTitle)).getText().toString());
        assertEquals("Melati Putri", ((TextView) activity.findViewById(R.id.ngadiminJenenge)).getText().toString());
        String info = ((TextView) activity.findViewById(R.id.arancemenInpo)).getText().toString();
        // The trailing newline pins the whole value. For example, "Owner Id : 1001\n" would not
        // match an info line reading "Owner Id : 10010".
        assertTrue(info.contains("Owner Id : 1001\n"));
        assertTrue(info.contains("Original File Size : 50.8 KB\n"));

        activity.findViewById(R.id.gambareDapuranmu).performClick();
        // started is read right after each click, so each assertion checks the intent that this
        // click produced.
        Intent owner = started(activity);
        assertEquals(PerpommeSengGawe.class.getName(), owner.getComponent().getClassName());
        assertEquals("1001", owner.getStringExtra("accountId"));

        activity.findViewById(R.id.playerSengMuter).performClick();
        Intent play = started(activity);
        assertEquals(PlayereMusik.class.getName(), play.getComponent().getClassName());
        // The expected URLs are built on StandIn.HOST rather than a fixed host, so they match
        // whatever host the rule exposes.
        assertEquals(StandIn.HOST + "/media/bengawan_norm.m4a", play.getStringExtra("dataUrl"));
        assertEquals(StandIn.HOST + "/media/arr_bengawan.jpg", play.getStringExtra("dataThumb"));
    }

    @Test
    public void aBadKeyShowsTheErrorView() throws Exception {
        DelokAransemen activity = load("nope");
        assertEquals("Arrangement nope invalid or not found", ((TextView) activity.findViewById(R.id.infoneEror)).getText().toString());
        // On failure the success marker must stay GONE, or load's wait could not tell the two
        // outcomes apart.
        assertEquals(View.GONE, activity.findViewById(R.id.jalokMudunTrus).getVisibility());
    }
}
