/*
 * Keeps the app's settings in one private SharedPreferences file named after the package. The
 * constructor seeds the save folder, treeUri flag, rate time and rate-show flag, but only for keys
 * not yet stored, so user values survive later constructions. updatePengaturan copies values from
 * a JSON object into the same store, and the getters read them back with fixed fallbacks.
 * updateSavePath and resetSavePath always write savefolder and treeUri together, so the flag
 * matches the kind of value in savefolder.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AturanPinter {

    /**
     * Every instance built from the same package reads and writes this one file, so changes made
     * through one instance are seen by the others.
     */
    private final SharedPreferences sharedPreferences;

    public AturanPinter(Context context) {
        this.sharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each default is guarded by contains(), so a value already stored is never overwritten
        // here; only the first construction writes these defaults.
        if (! sharedPreferences.contains("savefolder")) {
            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            boolean downloadFolderExist = true;
            if (! downloadFolder.exists()) {
                // mkdir creates only the last path segment; if it fails, the code below stores an
                // empty string instead of a path.
                downloadFolderExist = downloadFolder.mkdir();
            }
            String defaultSL = "";
            if (downloadFolderExist) {
                defaultSL = downloadFolder.getAbsolutePath();
            }
            editor.putString("savefolder", defaultSL);
        }
        if (! sharedPreferences.contains("treeUri")) {
            editor.putBoolean("treeUri", false);
        }
        if (! sharedPreferences.contains("ratetime")) {
            // The first construction stores the current time, and later constructions leave that
            // time untouched.
            editor.putLong("ratetime", System.currentTimeMillis());
        }
        if (! sharedPreferences.contains("rateshow")) {
            editor.putBoolean("rateshow", true);
        }
        // All seeded defaults share one editor, so apply() writes them as one batch, in the
        // background.
        editor.apply();
    }

    /**
     * Returns a fresh editor on each call; nothing it holds is saved until the caller calls
     * apply() or commit() on it.
     */
    public SharedPreferences.Editor editor () {
        return sharedPreferences.edit();
    }

    /**
     * Every put goes into one editor that is applied only at the end, so any JSONException
     * discards the whole batch. For example, a missing ad_active key drops the admob and facebook
     * ids that were read before it.
     */
    public void updatePengaturan (JSONObject object) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (object.has("admob")) {
                // The admob and facebook objects are optional: if either is absent or JSON null,
                // the ids stored earlier are kept. If present, all of its listed fields must
                // exist, or the batch fails.
                if (! object.isNull("admob")) {
                    JSONObject admob = object.getJSONObject("admob");
                    editor.putString("google_app_id", admob.getString("app_id"));
                    editor.putString("google_banner_id", admob.getString("banner_id"));
                    editor.putString("google_interstitial_id", admob.getString("interstitial_id"));
                    editor.putString("google_native_id", admob.getString("native_id"));
                }
            }
            if (object.has("facebook")) {
                if (! object.isNull("facebook")) {
                    JSONObject facebook = object.getJSONObject("facebook");
                    editor.putString("facebook_banner_id", facebook.getString("banner_id"));
                    editor.putString("facebook_interstitial_id", facebook.getString("interstitial_id"));
                    editor.putString("facebook_native_id", facebook.getString("native_id"));
                }
            }
            // These seven keys are required; any missing one or a value of the wrong type throws
            // and skips apply().
            editor.putInt("ad_active", object.getInt("ad_active"));
            editor.putInt("random_start", object.getInt("random_start"));
            editor.putInt("random_finish", object.getInt("random_finish"));
            editor.putInt("random_selected", object.getInt("random_selected"));
            editor.putString("sessionToken", object.getString("sessionToken"));
            editor.putString("mediaKey", object.getString("mediaKey"));
            editor.putString("signKey", object.getString("signKey"));
            editor.apply();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGoogleAppId() {
        return sharedPreferences.getString("google_app_id", "");
    }

    public String getGoogleBannerId() {
        return sharedPreferences.getString("google_banner_id", "");
    }

    public String getGoogleInterstitialId() {
        return sharedPreferences.getString("google_interstitial_id", "");
    }

    public String getGoogleNativeId() {
        return sharedPreferences.getString("google_native_id", "");
    }

    public String getFbBannerId() {
        return sharedPreferences.getString("facebook_banner_id", "");
    }

    public String getFbInterstitialId() {
        return sharedPreferences.getString("facebook_interstitial_id", "");
    }

    public String getFbNativeId() {
        return sharedPreferences.getString("facebook_native_id", "");
    }

    public int getAdActive() {
        return sharedPreferences.getInt("ad_active", 0);
    }

    /**
     * The fallbacks 1, 3 and 2 for the three random_ keys apply only until updatePengaturan has
     * stored real values.
     */
    public int getRandomStart() {
        return sharedPreferences.getInt("random_start", 1);
    }

    public int getRandomFinish() {
        return sharedPreferences.getInt("random_finish", 3);
    }

    public int getRandomSelected() {
        return sharedPreferences.getInt("random_selected", 2);
    }

    public String getSessionToken() {
        return sharedPreferences.getString("sessionToken", "");
    }

    public String getMediaKey() {
        return sharedPreferences.getString("mediaKey", "");
    }

    public String getSignKey() {
        return sharedPreferences.getString("signKey", "");
    }

    /**
     * treeUri records whether savefolder holds a URI string (true) or a plain file path (false);
     * readers need the flag to tell which.
     */
    public void updateSavePath (String uri, boolean treeUri) {
        SharedPreferences.Editor editor = editor();
        editor.putString("savefolder", uri);
        editor.putBoolean("treeUri", treeUri);
        editor.apply();
    }

    public String getSavePath() {
        // The fallback is null, but the constructor seeds this key, so null appears only if the
        // key is later removed through editor().
        return sharedPreferences.getString("savefolder", null);
    }

    public boolean getTreeUri() {
        return sharedPreferences.getBoolean("treeUri", false);
    }

    /**
     * This uses the same Downloads fallback as the constructor. That is a plain path, so treeUri
     * is set back to false.
     */
    public void resetSavePath() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean downloadFolderExist = true;
        if (! downloadFolder.exists()) {
            // As in the constructor, if mkdir fails the save folder becomes an empty string.
            downloadFolderExist = downloadFolder.mkdir();
        }
        String defaultSL = "";
        if (downloadFolderExist) {
            defaultSL = downloadFolder.getAbsolutePath();
        }
        editor.putString("savefolder", defaultSL);
        editor.putBoolean("treeUri", false);
        editor.apply();
    }

    public Long getRateTime() {
        Long timenow = System.currentTimeMillis();
        // The fallback is the current time, so a missing key reads as "just now"; the constructor
        // normally seeds it.
        return sharedPreferences.getLong("ratetime", timenow);
    }

    public void updateRateTime() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ratetime", System.currentTimeMillis());
        editor.apply();
    }

    public Boolean getRateShow() {
        return sharedPreferences.getBoolean("rateshow", true);
    }

    public void updateRateShow(Boolean show) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("rateshow", show);
        editor.apply();
    }
}
