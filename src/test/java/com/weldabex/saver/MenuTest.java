/*
 * Checks the toolbar menu. Submitting a search starts GolekKi with the typed query, and each of
 * five items opens its own screen. menuMetu finishes the activity. NambahiJeneng shows no menu
 * until an account is stored, after which rebuilding the menu gives seven items.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldabex.saver.activity.DaftarDonlotanNe;
import com.weldabex.saver.activity.DaftarJeneng;
import com.weldabex.saver.activity.DonlotManual;
import com.weldabex.saver.activity.GolekKi;
import com.weldabex.saver.activity.NambahiJeneng;
import com.weldabex.saver.activity.Ngatur;
import com.weldabex.saver.core.NyimpenJenengDBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void theSearchFieldStartsTheSearchWithTheTerm() {
        DaftarJeneng activity = open(DaftarJeneng.class);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.tolbar)).getMenu().findItem(R.id.golekMenu);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bengawan", true);
        Intent next = started(activity);
        assertEquals(GolekKi.class.getName(), next.getComponent().getClassName());
        assertEquals("bengawan", next.getStringExtra("query"));
    }

    @Test
    public void theItemsOpenTheirScreensAndExitCloses() {
        // items and screens are parallel arrays: index i of each belongs together, so reordering
        // one without the other breaks the loop.
        int[] items = {R.id.menuDaftarJeneng, R.id.menuNambahJeneng, R.id.menuDonlotManual, R.id.menuDaftarDonlot, R.id.menuNgatur};
        Class<?>[] screens = {DaftarJeneng.class, NambahiJeneng.class, DonlotManual.class, DaftarDonlotanNe.class, Ngatur.class};
        DaftarDonlotanNe activity = open(DaftarDonlotanNe.class);
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true when the item is handled. Even the current screen's own
            // item, menuDaftarDonlot, must start DaftarDonlotanNe again.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), started(activity).getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.menuMetu);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingTheFirstAccountOffersNoMenu() {
        NambahiJeneng activity = open(NambahiJeneng.class);
        Toolbar toolbar = activity.findViewById(R.id.tolbar);
        // With no account stored the toolbar menu is empty.
        assertEquals(0, toolbar.getMenu().size());
        new NyimpenJenengDBase(RuntimeEnvironment.getApplication()).add("1001", "", "melati_sings");
        // The menu is invalidated and queued work run so it is rebuilt after the account row is
        // added.
        activity.invalidateOptionsMenu();
        StandIn.idle();
        assertEquals(7, toolbar.getMenu().size());
    }
}
