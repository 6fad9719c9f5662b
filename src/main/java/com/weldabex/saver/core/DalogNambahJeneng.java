/*
 * Sets up a dialog holding the tulung_nambah_jeneng strings in the AlertDialog style, with a
 * neutral button to close it.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weldabex.saver.R;

/**
 * Help dialog: how to use this screen.
 */
public class DalogNambahJeneng extends AlertDialog {
    public DalogNambahJeneng(Context context) {
        super(context, R.style.AlertDialog);
        setTitle(context.getString(R.string.tulung_nambah_jeneng_judul));
        setMessage(context.getString(R.string.tulung_nambah_jeneng));
        // Because the listener is null, tapping this button only closes the dialog.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.tutop), (DialogInterface.OnClickListener) null);
    }
}
