/*
 * Covers what MainActivity shows on launch and the settings fetch behind it. Built as in these
 * tests, the activity shows its version text and an exit-only refusal dialog; offline it shows
 * internet_modar instead. OnlinePoliceSecure.validator must reject each key tried.
 * KonekPinterNgatur fetches from the URL held Base64-encoded in the mujarab resource, and
 * AturanPinter.updatePengaturan stores the reply. A reply missing a required key stores nothing,
 * and an offline fetch finishes with null.
 */
package com.weldabex.saver;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.weldabex.saver.activity.MainActivity;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekPinterNgatur;
import com.weldabex.saver.keamanan.OnlinePoliceSecure;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.weldabex.saver.StandIn.idle;
import static com.weldabex.saver.StandIn.started;
import static com.weldabex.saver.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public StandIn server = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asserts the shape both launch dialogs share: showing, the given message, the positive button
     * GONE and only the neutral metu button left. The dialog is returned so the caller can press
     * or key it.
     */
    private static AlertDialog exitOnlyDialog(MainActivity activity, int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(activity.getString(R.string.metu), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        return dialog;
    }

    @Test
    public void launchRefusesThisCopyAndOnlyExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Sing Saver v5.41117", ((TextView) activity.findViewById(R.id.versineAppNe)).getText().toString());
        // The neutral button is the only way out: it must finish the activity without starting any
        // other screen.
        exitOnlyDialog(activity, R.string.maling_cok).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(started(activity));
    }

    @Test
    public void theCheckRefusesAnyKeyWithoutTheSigningCertificate() {
        OnlinePoliceSecure check = new OnlinePoliceSecure(context);
        // Three inputs, all refused: the app's own admin_encrypt string, an empty string and an
        // arbitrary Base64 value.
        assertFalse(check.validator(context.getString(R.string.admin_encrypt)));
        assertFalse(check.validator(""));
        assertFalse(check.validator("47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU="));
    }

    @Test
    public void offlineTheNoInternetDialogOnlyExitsAndBackCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launch see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = exitOnlyDialog(activity, R.string.internet_modar);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheLaunchScreenCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheCheckTheSettingsAreFetchedAndStored() throws Exception {
        String configUrl = new String(Base64.decode(context.getString(R.string.mujarab), Base64.DEFAULT));
        final String[] answer = new String[1];
        // The reply arrives through onFinish. The online fetch completes after execute returns, so
        // answer is polled, whereas the offline test checks its flag at once.
        new KonekPinterNgatur(context, "", configUrl, new KabehCore(context), new OnlinePoliceSecure(context), new KonekPinterNgatur.Response() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String data) {
                answer[0] = data;
            }
        }).execute();
        waitFor(() -> answer[0] != null);
        JSONObject settings = new JSONObject(answer[0]);
        AturanPinter preferences = new AturanPinter(context);
        preferences.updatePengaturan(settings);
        // After storing, the session token and ad flag come back from preferences, while version
        // is read from the raw reply.
        assertEquals("local-session", preferences.getSessionToken());
        assertEquals(0, preferences.getAdActive());
        assertEquals(18, settings.getInt("version"));
    }

    @Test
    public void aReplyMissingARequiredKeyStoresNothing() throws Exception {
        AturanPinter preferences = new AturanPinter(context);
        // The reply lacks a key that updatePengaturan requires, so every getter keeps its default:
        // 0 for the ad flag and "" for the ids and token.
        preferences.updatePengaturan(new JSONObject("{\"admob\":{\"app_id\":\"a\",\"banner_id\":\"b\",\"interstitial_id\":\"i\",\"native_id\":\"n\"},"
                + "\"ad_active\":1,\"random_start\":1,\"random_finish\":3,\"random_selected\":2,\"sessionToken\":\"t\",\"mediaKey\":\"m\"}"));
        assertEquals(0, preferences.getAdActive());
        assertEquals("", preferences.getGoogleAppId());
        assertEquals("", preferences.getSessionToken());
    }

    @Test
    public void offlineTheSettingsFetchFinishesEmpty() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final boolean[] finished = new boolean[1];
        new KonekPinterNgatur(context, "", StandIn.HOST + "/settings", new KabehCore(context), new OnlinePoliceSecure(context), new KonekPinterNgatur.Response() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String data) {
                assertNull(data);
                finished[0] = true;
            }
        }).execute();
        // onFinish must have run, with null, before execute returned, because the flag is checked
        // immediately with no wait.
        assertTrue(finished[0]);
    }
}
