/*
 * Builds a dialog from the tulung_donlot_manual strings in the AlertDialog style, closed by a
 * single neutral button.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weldabex.saver.R;

/**
 * Help dialog: how to use this screen.
 */
public class DalogDonlodManual extends AlertDialog {
    public DalogDonlodManual(Context context) {
        super(context, R.style.AlertDialog);
        setTitle(context.getString(R.string.tulung_donlot_manual_judul));
        setMessage(context.getString(R.string.tulung_donlot_manual));
        // No listener is attached, so a tap on the button just closes the dialog.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.tutop), (DialogInterface.OnClickListener) null);
    }
}
