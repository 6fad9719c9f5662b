/*
 * Drives the add-user screen through its form: submit opens NambahiJeneng, types a name and taps
 * save. Each test then waits on the user database or on the latest toast, because the result does
 * not arrive inside the click. The tests check four things: a found account is stored and leads to
 * the saved list; an existing id is updated rather than duplicated, even when typed in capitals;
 * malformed names get a toast and start nothing; an unknown name shows its message. A last test
 * checks that the help button opens the dialog.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.widget.EditText;

import com.weldabex.saver.activity.DaftarJeneng;
import com.weldabex.saver.activity.NambahiJeneng;
import com.weldabex.saver.core.DalogNambahJeneng;
import com.weldabex.saver.core.NyimpenJenengDBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {
    /**
     * The StandIn rule named server wraps every test in this class.
     */
    @Rule
    public StandIn server = new StandIn();

    private NambahiJeneng submit(String name) {
        NambahiJeneng activity = open(NambahiJeneng.class);
        ((EditText) activity.findViewById(R.id.ngeditTulisanJeneng)).setText(name);
        activity.findViewById(R.id.tombolNyimpenJeneng).performClick();
        return activity;
    }

    @Test
    public void addsTheAccountAndOpensTheSavedList() throws Exception {
        final NambahiJeneng activity = submit("melati_sings");
        // The test polls until exactly one row exists before reading it.
        waitFor(() -> new NyimpenJenengDBase(activity).count() == 1);
        NyimpenJenengDBase users = new NyimpenJenengDBase(activity);
        assertEquals("melati_sings", users.list().get(0).get("handle"));
        // The picture URL is stored under the account id 1001, not under the handle.
        assertEquals(StandIn.HOST + "/media/melati_sings.png", users.getPicUrl("1001"));
        Intent next = started(activity);
        assertEquals(DaftarJeneng.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSavedAccountIsRefreshedNotAddedTwice() throws Exception {
        final NyimpenJenengDBase users = new NyimpenJenengDBase(org.robolectric.RuntimeEnvironment.getApplication());
        // Id 1001 is seeded with an old handle and picture, so the submit must update this row.
        users.add("1001", "http://old/pic.png", "old_handle");
        // Typing in capitals must still match the same account; the stored handle ends up in lower
        // case.
        submit("MELATI_SINGS");
        // A change in the picture URL is the sign that the update has landed.
        waitFor(() -> !"http://old/pic.png".equals(users.getPicUrl("1001")));
        assertEquals(1, users.count());
        assertEquals("melati_sings", users.list().get(0).get("handle"));
    }

    @Test
    public void emptyOrBadNamesAreRefusedWithoutARequest() {
        // An empty name, one with a space and one with a slash must all get the same toast.
        for (String name : new String[]{"", "two words", "bad/name"}) {
            NambahiJeneng activity = submit(name);
            assertEquals(activity.getString(R.string.ojo_dikosongi_blok), ShadowToast.getTextOfLatestToast());
            idle();
            assertNull(started(activity));
        }
    }

    @Test
    public void anUnknownNameSaysSo() throws Exception {
        final NambahiJeneng activity = submit("nobody_here");
        final String expected = activity.getString(R.string.jenengmu_ra_enek, "nobody_here");
        // The test waits for the not-found toast with the name filled in, then checks that nothing
        // was stored and no screen opened.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new NyimpenJenengDBase(activity).count());
        assertNull(started(activity));
    }

    @Test
    public void helpExplainsTheScreen() {
        NambahiJeneng activity = open(NambahiJeneng.class);
        activity.findViewById(R.id.jalokTulong).performClick();
        // The help button must show this screen's own help dialog type, not just any dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DalogNambahJeneng);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
