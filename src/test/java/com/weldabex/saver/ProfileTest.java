/*
 * Checks the profile screen PerpommeSengGawe, opened with an accountId extra and the StandIn rule
 * in place. A known account fills the toolbar, the blurb and three tabs whose lists tabList
 * reaches by position. An unsaved account shows a save button. An unknown, missing or unusable id
 * raises an alert, and its positive button retries. Each test opens the screen through
 * StandIn.open and polls with waitFor before asserting.
 */
package com.weldabex.saver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.PerpommeSengGawe;
import com.weldabex.saver.core.NyimpenJenengDBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.tabList;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void showsTheProfileItsBlurbAndThreeFilledTabs() throws Exception {
        final PerpommeSengGawe activity = open(PerpommeSengGawe.class, "accountId", "1001");
        final TabLayout tabs = activity.findViewById(R.id.halamanLayote);
        // The tabs and the first two lists are waited on together before any assertion reads them.
        waitFor(() -> tabs.getTabCount() == 3 && rows(tabList(activity, 0)) > 0 && rows(tabList(activity, 1)) > 0);
        assertEquals("melati_sings", ((Toolbar) activity.findViewById(R.id.tolbar)).getTitle().toString());
        assertEquals("Keroncong every evening. Join my duets!", ((TextView) activity.findViewById(R.id.pesenUserBlurb)).getText().toString());
        assertEquals("Arrangements", tabs.getTabAt(1).getText().toString());
        assertEquals(2, rows(tabList(activity, 0)));
        assertEquals(1, rows(tabList(activity, 1)));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(() -> rows(tabList(activity, 2)) == 2);
    }

    @Test
    public void anUnsavedAccountCanBeSaved() throws Exception {
        final PerpommeSengGawe activity = open(PerpommeSengGawe.class, "accountId", "1002");
        // 1002 is not a saved account, so the save button appears once the profile loads.
        final View add = activity.findViewById(R.id.nambahiJeneng);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // The click writes at once: the account is in the saved-accounts table right after it.
        assertTrue(new NyimpenJenengDBase(activity).exists("1002"));
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(activity.getString(R.string.nambah_favorit_sukses, "bayu.voice"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAccountOffersToTryAgain() throws Exception {
        PerpommeSengGawe activity = open(PerpommeSengGawe.class, "accountId", "9999");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gagal_loding_propil), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button retries; the retry fails again, so a new dialog instance replaces
        // the first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // No tabs are added for an account that never loaded.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.halamanLayote)).getTabCount());
    }

    @Test
    public void aMissingOrLongIdOffersToTryAgain() throws Exception {
        // Without an accountId the dialog is already showing when open returns, so no wait is
        // needed.
        open(PerpommeSengGawe.class);
        final Dialog missing = ShadowDialog.getLatestDialog();
        assertTrue(missing.isShowing());
        // This numeric id string must likewise end in a new showing dialog, compared by instance
        // with the first.
        open(PerpommeSengGawe.class, "accountId", "4294967297");
        waitFor(() -> ShadowDialog.getLatestDialog() != missing && ShadowDialog.getLatestDialog().isShowing());
    }
}
