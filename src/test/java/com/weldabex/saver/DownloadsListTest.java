/*
 * Checks the downloads list DaftarDonlotanNe against two rows seeded in setUp: a finished audio
 * row backed by a real 2048-byte file, and a video row marked running. The running row shows at
 * position 0 and takes live percentages from DOWNLOAD_UPDATE broadcasts. Tapping a row opens
 * DalogMenuneDuonlot, whose buttons play, share, delete or stop it, or open its performance and
 * arrangement screens. Removals must keep the remaining rows aligned with their records, and
 * destroying the activity must drop its broadcast receiver.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.DaftarDonlotanNe;
import com.weldabex.saver.activity.DelokAransemen;
import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.core.DalogMenuneDuonlot;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.TukangDandaniDonlot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NyimpenDonlotDBase downloads;
    private File song;

    @Before
    public void setUp() throws Exception {
        downloads = new NyimpenDonlotDBase(RuntimeEnvironment.getApplication());
        song = folder.newFile("Halo.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // The 2048 real bytes are what the "2 KB" size is read from (2048 / 1024). They also
            // let delete be checked through song.exists().
            out.write(new byte[2048]);
        }
        // The last two arguments are read back by the row menu as the performance key and the
        // arrangement key. The running row leaves the arrangement key empty, which is why its
        // deokArancemen button is hidden.
        downloads.add("done_audio", "Halo.mp3", "http://x/halo.m4a", folder.getRoot().getPath(), false, 2048L, "", "audio/mpeg", "p_halo_solo", "arr_halo");
        downloads.updateState("done_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        downloads.add("running_video", "Solo.mp4", "http://x/solo.mp4", folder.getRoot().getPath(), false, 9000L, "", "video/mp4", "p_bengawan_seed", "");
        downloads.updateState("running_video", TukangDandaniDonlot.DOWNLOAD_RUNNING);
    }

    private static DalogMenuneDuonlot openRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so only rows
        // on screen can be opened. The second test uses a tall h1000dp screen for its three rows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (DalogMenuneDuonlot) ShadowDialog.getLatestDialog();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDownloadsWithLiveProgressAndTheRowMenu() {
        DaftarDonlotanNe activity = open(DaftarDonlotanNe.class);
        RecyclerView list = activity.findViewById(R.id.nekRaSalah_iki_lodeng);
        idle();
        assertEquals(2, rows(list));
        assertEquals("Solo.mp4", text(list, 0, R.id.judul));
        assertEquals("2 KB", text(list, 1, R.id.info4));
        assertEquals("100%", text(list, 1, R.id.inpo2));

        // The broadcast reaches the list's receiver, and idle lets it run; percent 42 must show as
        // "42%" on the running row.
        activity.sendBroadcast(new Intent(TukangDandaniDonlot.DOWNLOAD_UPDATE).putExtra("fileID", "running_video")
                .putExtra("state", TukangDandaniDonlot.DOWNLOAD_RUNNING).putExtra("percent", 42));
        idle();
        assertEquals("42%", text(list, 0, R.id.inpo2));

        DalogMenuneDuonlot menu = openRow(list, 1);
        // A finished row hides rasido, the stop button.
        assertEquals(View.GONE, menu.findViewById(R.id.rasido).getVisibility());
        menu.findViewById(R.id.puter).performClick();
        Intent play = started(activity);
        assertEquals(PlayereMusik.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + song.getPath(), play.getStringExtra("dataUrl"));

        openRow(list, 1).findViewById(R.id.ngeshare).performClick();
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("file://" + song.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        openRow(list, 1).findViewById(R.id.busek).performClick();
        idle();
        assertFalse(song.exists());
        assertFalse(downloads.exists("done_audio"));
        assertEquals(1, rows(list));

        menu = openRow(list, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.puter).getVisibility());
        // Stopping a running row sends DOWNLOAD_STOP with its fileID to the service and removes
        // the row from the list.
        menu.findViewById(R.id.rasido).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TukangDandaniDonlot.DOWNLOAD_STOP, stop.getAction());
        assertEquals("running_video", stop.getStringExtra("fileID"));
        idle();
        assertEquals(0, rows(list));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void rowsRemovedInTurnLeaveTheRightRowAndClosingDropsTheReceiver() {
        downloads.add("new_audio", "New.mp3", "http://x/new.m4a", folder.getRoot().getPath(), false, 0L, "", "audio/mpeg", "", "");
        downloads.updateState("new_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<DaftarDonlotanNe> controller = Robolectric.buildActivity(DaftarDonlotanNe.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.nekRaSalah_iki_lodeng);
        idle();
        // Position 1 is used twice. Once the stopped row is removed, the next row moves up into
        // position 1, so the second tap must hit that moved row and leave New.mp3 alone at
        // position 0.
        openRow(list, 1).findViewById(R.id.rasido).performClick();
        idle();
        openRow(list, 1).findViewById(R.id.busek).performClick();
        idle();
        assertEquals(1, rows(list));
        assertEquals("New.mp3", text(list, 0, R.id.judul));
        assertEquals(1, downloads.count());
        Intent update = new Intent(TukangDandaniDonlot.DOWNLOAD_UPDATE);
        // Exactly one receiver is registered while the screen is open, and none after it is
        // destroyed.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).isEmpty());
    }

    @Test
    public void theRowMenuOpensItsPerformanceAndArrangement() {
        DaftarDonlotanNe activity = open(DaftarDonlotanNe.class);
        RecyclerView list = activity.findViewById(R.id.nekRaSalah_iki_lodeng);
        idle();
        openRow(list, 1).findViewById(R.id.delokPerpome).performClick();
        Intent performance = started(activity);
        assertEquals(DelokRekamanNe.class.getName(), performance.getComponent().getClassName());
        assertEquals("p_halo_solo", performance.getStringExtra("performanceKey"));
        openRow(list, 1).findViewById(R.id.deokArancemen).performClick();
        Intent arrangement = started(activity);
        assertEquals(DelokAransemen.class.getName(), arrangement.getComponent().getClassName());
        assertEquals("arr_halo", arrangement.getStringExtra("arrKey"));
        // The running row has an empty arrangement key, so its menu hides the arrangement button.
        assertEquals(View.GONE, openRow(list, 0).findViewById(R.id.deokArancemen).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheEmptyView() {
        // Both seeded rows are removed before the screen opens, so it starts with no rows.
        downloads.delete("done_audio");
        downloads.delete("running_video");
        DaftarDonlotanNe activity = open(DaftarDonlotanNe.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donlotKosongBlok).getVisibility());
        assertTrue(activity.findViewById(R.id.nekRaSalah_iki_lodeng).getVisibility() == View.GONE);
    }
}
