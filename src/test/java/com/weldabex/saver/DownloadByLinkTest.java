/*
 * Drives the manual download screen DonlotManual: submit types a URL into ngeditUrl and presses
 * tombolJejek. Links in the /p/, /c/ and /recording/…/ forms must start DelokRekamanNe with the
 * key from the link as "performanceKey". Other links must raise the url_goblok toast and start
 * nothing. The help button must show a DalogDonlodManual dialog.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.widget.EditText;

import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.DonlotManual;
import com.weldabex.saver.core.DalogDonlodManual;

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
public class DownloadByLinkTest {
    @Rule
    public StandIn server = new StandIn();

    private static DonlotManual submit(String url) {
        DonlotManual activity = open(DonlotManual.class);
        ((EditText) activity.findViewById(R.id.ngeditUrl)).setText(url);
        activity.findViewById(R.id.tombolJejek).performClick();
        return activity;
    }

    @Test
    public void theServicesLinksOpenTheirPerformance() throws Exception {
        // Each pair is a link and the key it should yield. The http scheme and the bare host are
        // accepted too, and a recording link yields its last segment, "p_halo_solo".
        String[][] links = {
                {"https://www.smule.com/p/p_bengawan_seed", "p_bengawan_seed"},
                {"http://smule.com/c/p_rayuan_seed", "p_rayuan_seed"},
                {"https://www.smule.com/recording/halo-halo-bandung/p_halo_solo", "p_halo_solo"}};
        for (String[] link : links) {
            final DonlotManual activity = submit(link[0]);
            final Intent[] next = new Intent[1];
            // A lambda can only capture effectively final locals, so the started intent is kept in
            // a one-element array. The assignment inside the condition also stops the wait on the
            // first non-null intent.
            waitFor(() -> (next[0] = started(activity)) != null);
            assertEquals(DelokRekamanNe.class.getName(), next[0].getComponent().getClassName());
            assertEquals(link[1], next[0].getStringExtra("performanceKey"));
        }
    }

    @Test
    public void anyOtherLinkIsRefused() throws Exception {
        // Three ways to be refused: a foreign host, an unsupported path form, and a well-formed
        // link whose key is unknown, so a link's shape alone is not enough to pass.
        for (String url : new String[]{"https://example.com/p/p_bengawan_seed", "https://www.smule.com/song/x", "https://www.smule.com/p/unknown_key"}) {
            final DonlotManual activity = submit(url);
            // The URL is formatted into url_goblok, so each iteration waits for its own URL's
            // toast and not one left over from the previous link.
            final String expected = activity.getString(R.string.url_goblok, url);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // Queued work is run before the null check, so a screen started after the toast would
            // still be caught.
            idle();
            assertNull(started(activity));
        }
    }

    @Test
    public void helpExplainsTheScreen() {
        DonlotManual activity = open(DonlotManual.class);
        activity.findViewById(R.id.jalokTulong).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DalogDonlodManual);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
