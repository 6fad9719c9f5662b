// Stand-in for the Facebook SDK (a sign-in and social service whose real SDK calls Facebook's
// servers when it starts): only the members the app calls.
// The dialog hands the video's local URL to the Facebook app with an ACTION_SEND intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareVideoContent;

public final class ShareDialog {
    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The caller has already checked that the Facebook app is installed.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareVideoContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getVideo().getLocalUrl());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
