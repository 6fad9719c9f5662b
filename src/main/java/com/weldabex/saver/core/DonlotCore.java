/*
 * Checks a download's target before it starts, using the database row's fileName, savePath and
 * isUri. validator shows a toast and returns false when the row is missing, when the folder is
 * gone or when an old file of the same name cannot be deleted. A missing folder also drops the row
 * and resets the saved path. Otherwise any existing file is removed and it returns true. delete
 * removes a row only when it exists.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.weldabex.saver.R;

import java.io.File;
import java.util.HashMap;

public class DonlotCore {
    private final Context context;
    private final AturanPinter preferences;
    private final NyimpenDonlotDBase downloadDB;
    private final FileUtils fileUtils;

    public DonlotCore(Context context) {
        this.context = context;
        this.downloadDB = new NyimpenDonlotDBase(context);
        this.fileUtils = new FileUtils(context);
        this.preferences = new AturanPinter(context);
    }

    /**
     * Example: the folder exists and holds no file named fileName, so it returns true and nothing
     * is changed.
     */
    public boolean validator(String fileID) {
        if (!downloadDB.exists(fileID)) {
            showInfo(context.getResources().getString(R.string.donlot_gagal_file_ilang, fileID));
            return false;
        }
        HashMap<String, String> data = downloadDB.data(fileID);
        String fileName = data.get("fileName");
        String savePath = data.get("savePath");
        boolean isUri = data.get("isUri").equals("1");
        if (isUri) {
            DocumentFile documentFile = fileUtils.getDocumentFile(savePath);
            // Either missing-folder case drops the row and resets the saved path preference, so
            // the same path is not reused.
            if (documentFile == null || !documentFile.isDirectory()) {
                downloadDB.delete(fileID);
                preferences.resetSavePath();
                showInfo(context.getResources().getString(R.string.folder_donlot_raenek, savePath));
                return false;
            }
            // An existing file of the same name is deleted so the new download starts from an
            // empty target; failing to delete it stops the download.
            if (!fileUtils.exists(documentFile, fileName)) {
                return true;
            } else {
                if (!fileUtils.delete(documentFile, fileName)) {
                    showInfo(context.getResources().getString(R.string.donlot_gagal_hapusen, fileName, savePath));
                    return false;
                }
            }
        } else {
            File folder = new File(savePath);
            // The same folder check as the document branch, done with java.io.File.
            if (!folder.exists() || !folder.isDirectory()) {
                downloadDB.delete(fileID);
                preferences.resetSavePath();
                showInfo(context.getResources().getString(R.string.folder_donlot_raenek, savePath));
                return false;
            }
            File file = fileUtils.file(savePath, fileName);
            if (!file.exists()) {
                return true;
            } else {
                if (!file.delete()) {
                    showInfo(context.getResources().getString(R.string.donlot_gagal_hapusen, fileName, savePath));
                    return false;
                }
            }
        }
        return true;
    }

    public void delete(String fileID) {
        // Checking first makes deleting an unknown id a no-op.
        if (downloadDB.exists(fileID)) {
            downloadDB.delete(fileID);
        }
    }

    private void showInfo(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
