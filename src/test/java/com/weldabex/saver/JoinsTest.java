/*
 * Checks the joins list PerpomeCahCilik for a performance. Rows arrive in pages that mix joins
 * with ad rows, and scrolling to the end fetches the next page until none remain. A reused view
 * holder must clear the avatar it showed before. A performance with no joins shows the
 * gabung_kotong message in the error layout.
 */
package com.weldabex.saver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldabex.saver.activity.PerpomeCahCilik;
import com.weldabex.saver.core.NgadapterPerfomeCahCilik;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.scrollToEnd;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void pagesTheJoinsFifteenAtATimeUntilTheLast() throws Exception {
        PerpomeCahCilik activity = open(PerpomeCahCilik.class, "performanceKey", "p_bengawan_seed", "title", "Bengawan Solo");
        final RecyclerView list = activity.findViewById(R.id.nekRaSalah_iki_lodeng);
        // 15 joins and 2 ad rows, then 11 more joins and 1 more ad row.
        waitFor(() -> rows(list) == 17);
        scrollToEnd(list);
        // 17 + 11 joins + 1 ad row = 29.
        waitFor(() -> rows(list) == 29);
        scrollToEnd(list);
        // Scrolling past the last page and running queued work must leave the count at 29, so no
        // further page is added.
        idle();
        assertEquals(29, rows(list));
    }

    @Test
    public void aReusedRowDropsTheLastOnesAvatar() throws Exception {
        PerpomeCahCilik activity = open(PerpomeCahCilik.class, "performanceKey", "p_bengawan_seed", "title", "Bengawan Solo");
        final RecyclerView list = activity.findViewById(R.id.nekRaSalah_iki_lodeng);
        waitFor(() -> rows(list) == 17);
        NgadapterPerfomeCahCilik adapter = (NgadapterPerfomeCahCilik) list.getAdapter();
        // The appended join has an empty recentTracks list. Since 17 rows already exist, it lands
        // at position 17.
        adapter.add(new JSONArray("[{\"performanceKey\": \"p_solo\", \"recentTracks\": []}]"));
        NgadapterPerfomeCahCilik.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        ImageView avatar = row.itemView.findViewById(R.id.gambarCilikMu);
        assertNotNull(avatar.getDrawable());
        // Rebinding the same holder from position 0 to position 17 must clear the image left by
        // position 0, because the new row has no avatar to show.
        adapter.bindViewHolder(row, 17);
        assertNull(avatar.getDrawable());
    }

    @Test
    public void noJoinsSaysSo() throws Exception {
        final PerpomeCahCilik activity = open(PerpomeCahCilik.class, "performanceKey", "p_halo_solo", "title", "Halo Halo Bandung");
        waitFor(() -> activity.findViewById(R.id.layotteErorBos).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.gabung_kotong), ((TextView) activity.findViewById(R.id.infoneEror)).getText().toString());
    }
}
