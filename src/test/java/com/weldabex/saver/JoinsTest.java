package com.weldabex.saver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.PerpomeCahCilik;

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
        waitFor(() -> rows(list) == 29);
        scrollToEnd(list);
        idle();
        assertEquals(29, rows(list));
    }

    @Test
    public void noJoinsSaysSo() throws Exception {
        final PerpomeCahCilik activity = open(PerpomeCahCilik.class, "performanceKey", "p_halo_solo", "title", "Halo Halo Bandung");
        waitFor(() -> activity.findViewById(R.id.layotteErorBos).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.gabung_kotong), ((TextView) activity.findViewById(R.id.infoneEror)).getText().toString());
    }
}
