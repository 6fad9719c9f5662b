/*
 * Small helpers that each work through the Context passed in: a connectivity check, byte-size and
 * duration formatting, a date formatter in the device zone, an inclusive random int, hiding the
 * soft keyboard, and checking for or offering to install another app. Apart from the context, the
 * only state is one Random shared by every randoInt call.
 */
package com.weldabex.saver.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldabex.saver.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.TimeZone;

/**
 * Helpers shared by every screen: network state, sizes, dates, random draws, the keyboard and
 * installed apps.
 */
public class KabehCore {
    private final Context context;
    private final Random random = new Random();

    public KabehCore(Context context) {
        this.context = context;
    }

    public boolean lagiOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is still connecting
        // all count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * For example 1536 gives "1.5 KB" and 1572864 gives "1.5 MB".
     */
    public String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the largest power of 1024 that fits. For 1023 the log ratio is just under 1, so
        // group 0 gives "1,023 B". The cap at TB means 1024^5 bytes shows as "1,024 TB".
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // The pattern keeps at most one decimal and groups thousands using the default locale's
        // symbols.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public DateTimeZone timeZone() {
        // Converts the device's default java.util zone into a Joda zone for formatter.
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    public DateTimeFormatter formatter(DateTimeZone zone) {
        return DateTimeFormat.forPattern("dd MMM yyyy, HH:mm").withZone(zone);
    }

    /**
     * Prints a duration in seconds with the pattern, e.g. 95 with "mm:ss" gives "01:35".
     */
    public String getDate(int seconds, String pattern) {
        // Seconds are read as an instant from the epoch in UTC, so the device zone never shifts
        // the fields. Multiplying by 1000L in long avoids int overflow. A day or more wraps in
        // hour patterns: 90000 with "HH:mm:ss" gives "01:00:00".
        return new DateTime(seconds * 1000L, DateTimeZone.UTC).toString(pattern);
    }

    /**
     * Both bounds are included.
     */
    public int randoInt(int min, int max) {
        // nextInt needs a positive bound, so max must be at least min. With min 1 and max 6 the
        // bound is 6, and results run from 1 to 6.
        return random.nextInt(max - min + 1) + min;
    }

    public void sembunyikanKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was shown. The view's window token must belong
            // to the window that has the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 ask only whether the package is known; a NameNotFoundException is taken to
            // mean it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers to open the store page of a missing app.
     */
    public void dialogInstall(final String packageName, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setMessage(context.getString(R.string.durung_diinstal, name));
        builder.setPositiveButton(context.getString(R.string.instalen), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // The store app's scheme is tried first. When no activity handles it, the
                    // store's web page is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        // With a null listener, this button only closes the dialog.
        builder.setNeutralButton(context.getString(R.string.tutop), null);
        builder.show();
    }
}
