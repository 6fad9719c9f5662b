/*
 * Writes plain-text clips to the clipboard service, which is fetched once from the context. remove
 * replaces the current clip with an empty-labelled empty one instead of clearing it.
 */
package com.weldabex.saver.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class KlipbortCore {
    private final ClipboardManager clipboard;

    public KlipbortCore(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void remove() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void add(String label, String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
