package com.weldabex.saver.keamanan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks that this copy of the app is the genuine one.
 */
public class OnlinePoliceSecure {
    private final Context context;

    public OnlinePoliceSecure(Context context) {
        this.context = context;
    }

    /**
     * True only when appkey equals the Base64 SHA-256 digest of the app's signing certificate. An
     * empty key or an unsigned app is refused.
     */
    public boolean validator(String appkey) {
        if (appkey == null || appkey.isEmpty()) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                if (appkey.trim().equals(Base64.encodeToString(digest, Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored ad ids are handed on as they are.
     */
    public String ads(String value) {
        return value;
    }
}
