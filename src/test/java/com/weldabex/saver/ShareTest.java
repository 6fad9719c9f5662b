/*
 * Tests the upload-to-Facebook button of the DelokRekamanNe screen in three cases. With no
 * com.facebook.katana package installed, a dialog shows the durung_diinstal message. With the
 * package installed and a finished download recorded, an ACTION_SEND intent carries that file's
 * URI. With no download recorded, the download service runs until the share intent appears. Each
 * test seeds the database, the installed packages or the save path before loading the screen.
 */
package com.weldabex.saver;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.TukangDandaniDonlot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.weldabex.saver.StandIn.runService;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.tapMenuButton;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public StandIn server = new StandIn();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void savedVideo() {
        NyimpenDonlotDBase downloads = new NyimpenDonlotDBase(RuntimeEnvironment.getApplication());
        downloads.add("p_bengawan_seed_video", "Solo.mp4", "", "/sdcard/Download", false, 96000L, "", "video/mp4", "p_bengawan_seed", "");
        downloads.updateState("p_bengawan_seed_video", TukangDandaniDonlot.DOWNLOAD_FINISH);
    }

    @Test
    public void withoutTheFacebookAppTheInstallPromptShows() throws Exception {
        savedVideo();
        DelokRekamanNe activity = PerformanceTest.load("p_bengawan_seed");
        tapMenuButton(activity, activity.getString(R.string.nek_mbok_klik_upload_nang_fb));
        // The message text is read from the dialog's android.R.id.message view, with "Facebook"
        // filled into the format string.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.durung_diinstal, "Facebook"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Registers the package with Robolectric's package manager so the app finds it installed;
     * without this the first test's prompt shows instead.
     */
    private static void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
    }

    @Test
    public void withTheFacebookAppTheSavedVideoIsHandedOn() throws Exception {
        savedVideo();
        installFacebook();
        DelokRekamanNe activity = PerformanceTest.load("p_bengawan_seed");
        tapMenuButton(activity, activity.getString(R.string.nek_mbok_klik_upload_nang_fb));
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(Uri.parse("file:///sdcard/Download/Solo.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.sak_senengmu_tulisan_iki), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnsavedVideoIsDownloadedThenHandedOn() throws Exception {
        installFacebook();
        // Points saving at the temporary folder, so the downloaded file lands where the last
        // assertions look for it.
        new AturanPinter(RuntimeEnvironment.getApplication()).updateSavePath(folder.getRoot().getPath(), false);
        final DelokRekamanNe activity = PerformanceTest.load("p_bengawan_seed");
        tapMenuButton(activity, activity.getString(R.string.nek_mbok_klik_upload_nang_fb));
        // One-element arrays let the lambda, which can only capture effectively final locals, keep
        // values between polls; the service is created once and reused.
        final Intent[] share = new Intent[1];
        final TukangDandaniDonlot[] service = new TukangDandaniDonlot[1];
        waitFor(() -> {
            service[0] = runService(service[0]);
            // The intent is kept by assignment because started takes it off Robolectric's queue.
            return (share[0] = started(activity)) != null;
        });
        assertEquals("com.facebook.katana", share[0].getPackage());
        assertEquals(Uri.parse("file://" + folder.getRoot().getPath() + "/Bengawan_Solo_p_bengawan_seed.mp4"), share[0].getParcelableExtra(Intent.EXTRA_STREAM));
        // A length of 96000 bytes shows the whole file was written.
        assertEquals(96000, new File(folder.getRoot(), "Bengawan_Solo_p_bengawan_seed.mp4").length());
    }
}
