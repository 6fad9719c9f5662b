/*
 * Each test writes one download row keyed "id" through record and calls DonlotCore.validator on
 * it. It then checks the boolean result, whether the row survives, the target file, the toast and
 * the save path left in AturanPinter. The last test calls FileUtils directly to map tree URIs to
 * storage paths.
 */
package com.weldabex.saver;

import android.content.Context;
import android.os.Environment;

import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DonlotCore;
import com.weldabex.saver.core.FileUtils;
import com.weldabex.saver.core.NyimpenDonlotDBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The checks a download passes before it starts, and where a saved file lies.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTargetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fields are built per test instance on the Robolectric application, so the database and
     * preferences share one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NyimpenDonlotDBase downloads = new NyimpenDonlotDBase(context);
    private final AturanPinter preferences = new AturanPinter(context);

    private void record(String savePath, boolean isUri) {
        // Only the save folder and the URI flag vary; the id, the file name song.mp3 and the type
        // are fixed, so a second call adds the same key again.
        downloads.add("id", "song.mp3", "http://x/song.mp3", savePath, isUri, 0L, "", "audio/mpeg", "", "");
    }

    @Test
    public void anOldFileOfTheSameNameIsReplaced() throws Exception {
        File old = folder.newFile("song.mp3");
        record(folder.getRoot().getPath(), false);
        // validator returns true and deletes the existing song.mp3 in the target folder, keeping
        // the row.
        assertTrue(new DonlotCore(context).validator("id"));
        assertFalse(old.exists());
        assertTrue(downloads.exists("id"));
    }

    @Test
    public void aFolderThatIsGoneDropsTheRecordAndFallsBackToDownloads() {
        String gone = folder.getRoot().getPath() + "/gone";
        record(gone, false);
        // A folder that does not exist fails the check: the row is removed, a toast names the
        // folder and the save path is reset to the public Downloads directory.
        assertFalse(new DonlotCore(context).validator("id"));
        assertFalse(downloads.exists("id"));
        assertEquals(context.getString(R.string.folder_donlot_raenek, gone), ShadowToast.getTextOfLatestToast());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), preferences.getSavePath());
    }

    @Test
    public void anUnreachableTreeFallsBackToThePlainDownloadsFolder() {
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic";
        // The tree is stored as the save path with the URI flag set, so the fallback can be seen
        // clearing it.
        preferences.updateSavePath(tree, true);
        record(tree, true);
        // Under Robolectric this tree cannot be reached, so the check fails and the URI flag is
        // cleared.
        assertFalse(new DonlotCore(context).validator("id"));
        assertFalse(downloads.exists("id"));
        assertFalse(preferences.getTreeUri());
        // The next download goes to the Downloads folder as a plain path.
        record(preferences.getSavePath(), preferences.getTreeUri());
        assertTrue(new DonlotCore(context).validator("id"));
    }

    @Test
    public void aTreeFileMapsToItsPathOnStorage() {
        FileUtils files = new FileUtils(context);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // %3A is an encoded colon: primary:Music maps to the external storage directory plus
        // /Music, then the file name.
        assertEquals(storage + "/Music/a.mp3", files.getRealPath("content://com.android.externalstorage.documents/tree/primary%3AMusic", "a.mp3"));
        // An empty path after "primary:" gives the storage root.
        assertEquals(storage + "/a.mp3", files.getRealPath("content://com.android.externalstorage.documents/tree/primary%3A", "a.mp3"));
        // Any other volume id becomes a folder under /storage, followed by its path.
        assertEquals("/storage/1A2B-3C4D/Songs/a.mp3", files.getRealPath("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3ASongs", "a.mp3"));
        // Plain paths are not tree URIs, so both calls return null.
        assertNull(files.getRealPath("/sdcard/Download", "a.mp3"));
        assertNull(files.getDocumentFile("/sdcard/Download"));
    }
}
