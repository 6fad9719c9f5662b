/*
 * Checks the search screen GolekKi, opened with a query extra and the StandIn rule in place. The
 * screen builds four tabs at once; each tab's list is reached through tabList, selected with
 * showTab and fills asynchronously, so tests poll row counts with waitFor. The tests cover paging
 * the recordings tab, a rebuilt activity starting over at page one, rebinding a reused account
 * row, saving an account and the empty-result error view.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldabex.saver.activity.GolekKi;
import com.weldabex.saver.core.NgadapterDaftarJeneng;
import com.weldabex.saver.core.NyimpenJenengDBase;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.scrollToEnd;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.tabList;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public StandIn server = new StandIn();

    /**
     * Paging the ViewPager selects the tab whose list the test reads next.
     */
    private static void showTab(GolekKi activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
    }

    @Test
    public void fillsFourTabsAndAppendsTheNextPageOfRecordings() throws Exception {
        final GolekKi activity = open(GolekKi.class, "query", "solo");
        // The tab count already holds right after setup, before any waiting.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.halamanLayote)).getTabCount());
        waitFor(() -> rows(tabList(activity, 0)) == 1 && rows(tabList(activity, 1)) == 1);
        showTab(activity, 3);
        // 25 recordings with an ad row after every 8 rows.
        waitFor(() -> rows(tabList(activity, 3)) == 28);
        scrollToEnd(tabList(activity, 3));
        // Scrolling to the end loads the next page, which adds two rows.
        waitFor(() -> rows(tabList(activity, 3)) == 30);
        // That was the last page: resting at the end again asks for nothing more.
        scrollToEnd(tabList(activity, 3));
        // idle runs any work the second scroll queued before the count is read.
        idle();
        assertEquals(30, rows(tabList(activity, 3)));
    }

    @Test
    public void aRotatedSearchShowsItsFirstPageAgain() throws Exception {
        // A controller is kept so the activity can be recreated; controller.get returns the new
        // instance afterwards.
        ActivityController<GolekKi> controller = Robolectric.buildActivity(GolekKi.class, new Intent().putExtra("query", "solo")).setup();
        showTab(controller.get(), 3);
        waitFor(() -> rows(tabList(controller.get(), 3)) == 28);
        scrollToEnd(tabList(controller.get(), 3));
        waitFor(() -> rows(tabList(controller.get(), 3)) == 30);
        // After recreate, only the first page's 28 rows come back; the appended page is not kept.
        controller.recreate();
        showTab(controller.get(), 3);
        waitFor(() -> rows(tabList(controller.get(), 3)) == 28);
    }

    @Test
    public void aReusedAccountRowWithoutAnIdOpensNothing() throws Exception {
        final GolekKi activity = open(GolekKi.class, "query", "melati");
        showTab(activity, 2);
        waitFor(() -> rows(tabList(activity, 2)) == 1);
        NgadapterDaftarJeneng adapter = (NgadapterDaftarJeneng) tabList(activity, 2).getAdapter();
        // A row without an id is added after the real account, giving positions 0 and 1.
        adapter.add(new JSONArray("[{\"handle\": \"no_id\"}]"));
        // A detached holder of view type 0 is bound first to the account with an id, then rebound
        // to the one without, as a recycled row would be.
        NgadapterDaftarJeneng.ViewHolder row = adapter.createViewHolder(tabList(activity, 2), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.kartuPiew).performClick();
        // The rebound row must not keep the earlier account's click, so no activity starts.
        assertNull(started(activity));
    }

    @Test
    public void anAccountRowCanBeSaved() throws Exception {
        final GolekKi activity = open(GolekKi.class, "query", "melati");
        showTab(activity, 2);
        waitFor(() -> rows(tabList(activity, 2)) == 1);
        RecyclerView list = tabList(activity, 2);
        idle();
        View add = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nambahAkunIkon);
        // The add icon is visible before the account is saved.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(new NyimpenJenengDBase(activity).exists("1001"));
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void noResultShowsTheErrorView() throws Exception {
        final GolekKi activity = open(GolekKi.class, "query", "no such song");
        // The error layout is found through the list's parent, not inside the list.
        waitFor(() -> ((View) tabList(activity, 0).getParent()).findViewById(R.id.layotteErorBos).getVisibility() == View.VISIBLE);
        // The error leaves the first list empty.
        assertEquals(0, rows(tabList(activity, 0)));
    }
}
