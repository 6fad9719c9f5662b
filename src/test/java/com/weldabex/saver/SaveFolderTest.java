/*
 * Checks the save-folder setting on the Ngatur screen. The change button normally starts the
 * system tree picker; when Robolectric refuses unresolvable activities, DirectoryChooserActivity
 * starts instead. Each path feeds a result back through receiveResult and compares the label with
 * what AturanPinter stored, including the tree-URI flag. A last test checks that the help button
 * shows DalogAturaneSaf.
 */
package com.weldabex.saver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.weldabex.saver.activity.Ngatur;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DalogAturaneSaf;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.weldabex.saver.StandIn.open;
import static com.weldabex.saver.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveFolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String shown(Ngatur activity) {
        return ((TextView) activity.findViewById(R.id.polderSimpen)).getText().toString();
    }

    @Test
    public void showsTheFolderAndStoresTheOneChosenInTheSystemPicker() {
        // A second AturanPinter on the same application reads what the screen writes.
        AturanPinter preferences = new AturanPinter(RuntimeEnvironment.getApplication());
        Ngatur activity = open(Ngatur.class);
        // The label starts out as the stored save path.
        assertEquals(preferences.getSavePath(), shown(activity));
        activity.findViewById(R.id.tombolGanti).performClick();
        Intent picker = started(activity);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
        // The read and write grant flags come back with the result, as a picker returns them.
        Intent result = new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        assertEquals(tree.toString(), shown(activity));
        assertEquals(tree.toString(), preferences.getSavePath());
        // getTreeUri is true for a tree URI and false for a plain folder.
        assertTrue(preferences.getTreeUri());
    }

    @Test
    public void withoutThePickerTheChooserStoresOnlyAWritableFolder() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves, so the tree picker cannot start and the chooser starts instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AturanPinter preferences = new AturanPinter(RuntimeEnvironment.getApplication());
        Ngatur activity = open(Ngatur.class);
        String before = preferences.getSavePath();
        activity.findViewById(R.id.tombolGanti).performClick();
        Intent chooser = started(activity);
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());

        // This path under the temp folder was never created, so it cannot be written; the screen
        // toasts it and keeps the old path.
        String unwritable = folder.getRoot().getPath() + "/missing";
        shadowOf(activity).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, unwritable));
        assertEquals(activity.getString(R.string.gagal_nulis_nangkene, unwritable), ShadowToast.getTextOfLatestToast());
        assertEquals(before, preferences.getSavePath());

        activity.findViewById(R.id.tombolGanti).performClick();
        // The existing temp folder is writable, so it is stored as a plain path.
        shadowOf(activity).receiveResult(started(activity), DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, folder.getRoot().getPath()));
        assertEquals(folder.getRoot().getPath(), shown(activity));
        assertEquals(folder.getRoot().getPath(), preferences.getSavePath());
        assertFalse(preferences.getTreeUri());
    }

    @Test
    public void helpExplainsTheScreen() {
        // The help button shows a DalogAturaneSaf dialog.
        Ngatur activity = open(Ngatur.class);
        activity.findViewById(R.id.jalokTulong).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DalogAturaneSaf);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
