/*
 * Exercises downloading end to end. The performance screen's download menu (DalogMenuPerpomme)
 * closes when a card is tapped and opens a DonlotProsese progress dialog. TukangDandaniDonlot then
 * writes the file into the save folder and records its state in NyimpenDonlotDBase. waitForState
 * advances the service through runService on every poll until the row reaches the wanted state.
 * setUp points the save path at a fresh temporary folder, so each test's file sizes are measured
 * on their own. The cases are a finished audio file, an HTTP 404 followed by a retry, a response
 * with no length, and a cancel part way through.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DalogMenuPerpomme;
import com.weldabex.saver.core.DonlotProsese;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.TukangDandaniDonlot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static com.weldabex.saver.StandIn.runService;
import static com.weldabex.saver.StandIn.tapMenuButton;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public StandIn server = new StandIn();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File saveDir;
    private NyimpenDonlotDBase downloads;
    /**
     * Holds the instance last returned by runService and is passed back in on the next call. It
     * starts null in each test.
     */
    private TukangDandaniDonlot service;

    @Before
    public void setUp() throws Exception {
        saveDir = folder.newFolder("Saved");
        // The save path must be set before any download starts, because the file paths asserted
        // later are built from saveDir.
        new AturanPinter(RuntimeEnvironment.getApplication()).updateSavePath(saveDir.getPath(), false);
        downloads = new NyimpenDonlotDBase(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the performance's download menu and taps the card.
     */
    private DonlotProsese chooseDownload(String performanceKey, int card) throws Exception {
        DelokRekamanNe activity = PerformanceTest.load(performanceKey);
        tapMenuButton(activity, activity.getString(R.string.donloten));
        DalogMenuPerpomme menu = (DalogMenuPerpomme) ShadowDialog.getLatestDialog();
        CardView choice = menu.findViewById(card);
        // performClick does not check visibility, so this assertion is what proves the menu
        // actually offers this card.
        assertEquals(View.VISIBLE, choice.getVisibility());
        choice.performClick();
        assertFalse(menu.isShowing());
        // The cast holds only because tapping the card closed the menu and opened the progress
        // dialog as the newest dialog.
        return (DonlotProsese) ShadowDialog.getLatestDialog();
    }

    private void waitForState(final String fileID, final String state) throws Exception {
        waitFor(() -> {
            // runService sits inside the condition so every poll also advances the service.
            // state.equals is used because downloads.state may return null before the row exists.
            service = runService(service);
            return state.equals(downloads.state(fileID));
        });
    }

    @Test
    public void downloadsTheAudioIntoTheSaveFolderWithItsProgress() throws Exception {
        final DonlotProsese progress = chooseDownload("p_halo_solo", R.id.kartuPiew_audio);
        assertTrue(progress.isShowing());
        waitForState("p_halo_solo_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        // The name joins the title with spaces turned into underscores, the key and the extension:
        // "Halo Halo Bandung" plus p_halo_solo gives Halo_Halo_Bandung_p_halo_solo.mp3.
        File file = new File(saveDir, "Halo_Halo_Bandung_p_halo_solo.mp3");
        assertEquals(24000, file.length());
        HashMap<String, String> row = downloads.data("p_halo_solo_audio");
        assertEquals("24000", row.get("size"));
        assertEquals("audio/mpeg", row.get("mimeType"));
        // The dialog is updated after the state changes, so the percent text is polled instead of
        // read once.
        waitFor(() -> "100%".equals(((TextView) progress.findViewById(R.id.persenan)).getText().toString()));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.prosese)).getProgress());
        // 24000 bytes / 1024 = 23.44, shown as "23.4 KB" with one decimal.
        assertEquals("23.4 KB", ((TextView) progress.findViewById(R.id.tulisanUkuran)).getText().toString());
        assertEquals(progress.getContext().getString(R.string.bukak), ((Button) progress.findViewById(R.id.rasido)).getText().toString());
        progress.findViewById(R.id.raketok).performClick();
        // Closing the dialog with raketok must also unregister its DOWNLOAD_UPDATE receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(TukangDandaniDonlot.DOWNLOAD_UPDATE)).isEmpty());
    }

    @Test
    public void anHttpErrorFailsWithItsMessageAndChoosingAgainRestarts() throws Exception {
        // The row is inserted by hand with a URL the test expects to answer 404, a size of 0 and
        // an audio/mpeg type. The service is then started directly with DOWNLOAD_START and the
        // fileID.
        downloads.add("p_halo_solo_audio", "Halo_Halo_Bandung_p_halo_solo.mp3", StandIn.HOST + "/media/missing.mp3",
                saveDir.getPath(), false, 0L, "", "audio/mpeg", "p_halo_solo", "");
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), TukangDandaniDonlot.class)
                .setAction(TukangDandaniDonlot.DOWNLOAD_START).putExtra("fileID", "p_halo_solo_audio"));
        waitForState("p_halo_solo_audio", TukangDandaniDonlot.DOWNLOAD_FAILED);
        // The short sleep and recheck show that FAILED stays put and is not overwritten by a late
        // update.
        Thread.sleep(200);
        assertEquals(TukangDandaniDonlot.DOWNLOAD_FAILED, downloads.state("p_halo_solo_audio"));
        assertTrue(downloads.downloadList().get(0).get("msg").startsWith("HTTP CODE : 404"));

        // Choosing the same card again reuses the fileID p_halo_solo_audio. count() staying at 1
        // shows the retry replaced the failed row instead of adding a second one.
        chooseDownload("p_halo_solo", R.id.kartuPiew_audio);
        waitForState("p_halo_solo_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        assertEquals(1, downloads.count());
        assertEquals(24000, new File(saveDir, "Halo_Halo_Bandung_p_halo_solo.mp3").length());
    }

    @Test
    public void anUnknownSizeKeepsTheProgressAtZero() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // With the JDK HttpServer, a response length of 0 means chunked transfer, so the
            // client gets no content length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // 6 × 4096 = 24576 bytes, the size asserted for Chunked.mp3 below.
                for (int i = 0; i < 6; i++) out.write(new byte[4096]);
            }
        });
        http.start();
        try {
            downloads.add("chunked_audio", "Chunked.mp3", "http://localhost:" + http.getAddress().getPort() + "/a.mp3",
                    saveDir.getPath(), false, 0L, "", "audio/mpeg", "", "");
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), TukangDandaniDonlot.class)
                    .setAction(TukangDandaniDonlot.DOWNLOAD_START).putExtra("fileID", "chunked_audio"));
            waitForState("chunked_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        } finally {
            // The server is stopped in finally so its port is released even when the wait fails.
            http.stop(0);
        }
        assertEquals(24576, new File(saveDir, "Chunked.mp3").length());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // No broadcast may carry a non-zero percent, because the total size is unknown. A
            // missing extra reads as the default 0.
            assertEquals(0, sent.getIntExtra("percent", 0));
        }
    }

    @Test
    public void cancelStopsARunningDownloadAndDropsItsRecord() throws Exception {
        DonlotProsese progress = chooseDownload("p_bengawan_seed", R.id.kartuPiew_video);
        // One service step is run so the row exists before the cancel is pressed.
        service = runService(service);
        assertTrue(downloads.exists("p_bengawan_seed_video"));
        // While the download runs, rasido acts as cancel; the wait then advances the service until
        // the row is gone.
        progress.findViewById(R.id.rasido).performClick();
        waitFor(() -> {
            service = runService(service);
            return !downloads.exists("p_bengawan_seed_video");
        });
        assertFalse(progress.isShowing());
        // The copy stopped before the end of the 96000 bytes.
        assertTrue(new File(saveDir, "Bengawan_Solo_p_bengawan_seed.mp4").length() < 96000);
    }
}
