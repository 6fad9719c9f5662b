/*
 * Checks the two player screens and the two places that start them. play builds PlayereVideo or
 * its subclass PlayereMusik directly from an intent carrying a title, a thumbnail and an optional
 * URL. The first tests expect an existing file or stream to keep the player open, and a missing
 * file or absent URL to toast an error and finish. The others go through the profile row menu and
 * the recording screen's play button and read the intent each click started; the last one stores a
 * finished download record first.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.view.View;

import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.PerpommeSengGawe;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.activity.PlayereVideo;
import com.weldabex.saver.core.DalogMenuMuter;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.TukangDandaniDonlot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.rows;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.tabList;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public StandIn server = new StandIn();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * T extends PlayereVideo, so PlayereMusik is accepted and returned with its own type. With a
     * null url the dataUrl extra is left out entirely.
     */
    private static <T extends PlayereVideo> T play(Class<T> player, String url) {
        Intent intent = new Intent().putExtra("dataTitle", "Halo Halo Bandung").putExtra("dataThumb", StandIn.HOST + "/media/arr_halo.jpg");
        if (url != null) intent.putExtra("dataUrl", url);
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    @Test
    public void playsALocalFileOrAStreamWithItsTitle() throws Exception {
        // An empty file is enough, since the test only needs the path to exist.
        File video = folder.newFile("clip.mp4");
        PlayereVideo activity = play(PlayereVideo.class, "file://" + video.getPath());
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("Halo Halo Bandung", activity.getSupportActionBar().getTitle().toString());
        // prosesBarbar must be GONE after idling with a local file.
        assertEquals(View.GONE, activity.findViewById(R.id.prosesBarbar).getVisibility());

        PlayereMusik music = play(PlayereMusik.class, StandIn.HOST + "/media/p_halo_solo.m4a");
        idle();
        assertFalse(music.isFinishing());
    }

    @Test
    public void aMissingFileOrNoSourceShowsTheErrorAndCloses() {
        PlayereVideo activity = play(PlayereVideo.class, "file:///no/such/clip.mp4");
        // Formatting the error string with an empty detail gives its fixed part, which the toast
        // must start with; the detail itself is not compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.seng_muter_error, "")));
        assertTrue(activity.isFinishing());
        activity = play(PlayereMusik.class, null);
        // Without a dataUrl extra, the detail is the text "Source null or empty".
        assertEquals(activity.getString(R.string.seng_muter_error, "Source null or empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayMenuOfARowStartsTheVideoOrAudioPlayer() throws Exception {
        final PerpommeSengGawe activity = open(PerpommeSengGawe.class, "accountId", "1001");
        // idle after the wait lets the list lay out, since findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        waitFor(() -> rows(tabList(activity, 0)) == 2);
        idle();
        tabList(activity, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gambarCuilik).performClick();
        // A tap on a row's thumbnail shows a DalogMenuMuter as the latest dialog.
        DalogMenuMuter menu = (DalogMenuMuter) ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.muterPidio).performClick();
        Intent video = started(activity);
        assertEquals(PlayereVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(StandIn.HOST + "/media/p_bengawan_seed.mp4", video.getStringExtra("dataUrl"));
        assertEquals("Bengawan Solo", video.getStringExtra("dataTitle"));

        // The second row's menu hides the video item and offers only audio.
        tabList(activity, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gambarCuilik).performClick();
        menu = (DalogMenuMuter) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.muterPidio).getVisibility());
        menu.findViewById(R.id.muter_suoro).performClick();
        Intent audio = started(activity);
        assertEquals(PlayereMusik.class.getName(), audio.getComponent().getClassName());
        assertEquals(StandIn.HOST + "/media/p_rayuan_j01.m4a", audio.getStringExtra("dataUrl"));
    }

    @Test
    public void thePlayButtonPrefersAFinishedLocalCopy() throws Exception {
        DelokRekamanNe activity = PerformanceTest.load("p_halo_solo");
        // With no download record, the button plays the stream URL.
        activity.findViewById(R.id.playerSengMuter).performClick();
        assertEquals(StandIn.HOST + "/media/p_halo_solo.m4a", started(activity).getStringExtra("dataUrl"));

        NyimpenDonlotDBase downloads = new NyimpenDonlotDBase(RuntimeEnvironment.getApplication());
        // The record's ninth value matches the performance key; its folder and file name form the
        // local URL checked below.
        downloads.add("p_halo_solo_audio", "Halo.mp3", "", "/sdcard/Download", false, 24000L, "", "audio/mpeg", "p_halo_solo", "");
        downloads.updateState("p_halo_solo_audio", TukangDandaniDonlot.DOWNLOAD_FINISH);
        activity.findViewById(R.id.playerSengMuter).performClick();
        Intent play = started(activity);
        assertEquals(PlayereMusik.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///sdcard/Download/Halo.mp3", play.getStringExtra("dataUrl"));
    }
}
