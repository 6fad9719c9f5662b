package com.weldabex.saver.core;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * File access for the save folder, which is either a plain directory path or a document tree URI
 * chosen in the system folder picker.
 */
public class FileUtils {
    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Null when the string is not a document tree URI.
     */
    public DocumentFile getDocumentFile(String treeUri) {
        try {
            return DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public boolean exists(DocumentFile dir, String name) {
        return dir != null && dir.findFile(name) != null;
    }

    public boolean exists(File file) {
        return file.exists();
    }

    public boolean delete(DocumentFile dir, String name) {
        DocumentFile file = dir.findFile(name);
        return file != null && file.delete();
    }

    public File file(String dir, String name) {
        return new File(dir, name);
    }

    /**
     * Maps a file in an external storage tree to its file-system path, e.g. tree document
     * "primary:Music" and "a.mp3" give "/storage/emulated/0/Music/a.mp3", and another volume's
     * tree lies under /storage/<volume id>. Null when the string is not a tree URI.
     */
    public String getRealPath(String treeUri, String name) {
        try {
            String[] docId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri)).split(":", 2);
            String root;
            if ("primary".equalsIgnoreCase(docId[0])) {
                root = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                root = "/storage/" + docId[0];
            }
            if (docId.length == 2 && !docId[1].isEmpty()) {
                root += "/" + docId[1];
            }
            return root + "/" + name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Uri getRealUri(DocumentFile dir, String name) {
        DocumentFile file = dir.findFile(name);
        return file == null ? null : file.getUri();
    }

    /**
     * 0 when the file is missing.
     */
    public Long size(DocumentFile dir, String name) {
        DocumentFile file = dir == null ? null : dir.findFile(name);
        return file == null ? 0L : file.length();
    }

    public boolean writable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }
}
