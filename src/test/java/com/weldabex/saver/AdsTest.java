/*
 * Uses the banner container of the downloads-list screen to check which ad network IklaneAturan
 * picks from the stored settings. It expects no ads by default, none with ad_active 1 but no ad
 * ids, and none with ad_active 0 even when ids are stored. AdMob is expected when its ids are
 * stored, and Facebook when AdMob's ids are empty. Back must still finish the screen when no
 * interstitial is shown.
 */
package com.weldabex.saver;

import android.view.ViewGroup;

import com.weldabex.saver.activity.DaftarDonlotanNe;
import com.weldabex.saver.core.AturanPinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.weldabex.saver.StandIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ADMOB = "\"admob\":{\"app_id\":\"app\",\"banner_id\":\"banner\",\"interstitial_id\":\"inter\",\"native_id\":\"native\"},";
    private static final String FACEBOOK = "\"facebook\":{\"banner_id\":\"fb-banner\",\"interstitial_id\":\"fb-inter\",\"native_id\":\"fb-native\"},";

    /**
     * Stores a full settings object through AturanPinter.updatePengaturan. blocks must end with a
     * comma, as ADMOB and FACEBOOK do, because ad_active follows it inside the same braces.
     */
    private static void settings(int adActive, String blocks) throws Exception {
        new AturanPinter(RuntimeEnvironment.getApplication()).updatePengaturan(new JSONObject("{" + blocks + "\"ad_active\":" + adActive
                + ",\"random_start\":1,\"random_finish\":1,\"random_selected\":1,\"sessionToken\":\"t\",\"mediaKey\":\"m\",\"signKey\":\"s\"}"));
    }

    /**
     * A fresh screen is opened on each call, so every check sees ads chosen from the settings
     * stored at that moment.
     */
    private static ViewGroup banner() {
        return open(DaftarDonlotanNe.class).findViewById(R.id.iklanBenCepetSugeh);
    }

    @Test
    public void noAdsUnlessTheStoredSettingsTurnThemOn() throws Exception {
        assertEquals(0, banner().getChildCount());
        settings(1, "");
        assertEquals(0, banner().getChildCount());
        settings(0, ADMOB + FACEBOOK);
        assertEquals(0, banner().getChildCount());
    }

    @Test
    public void adMobWhenItsIdsAreStoredElseFacebook() throws Exception {
        settings(1, ADMOB + FACEBOOK);
        assertTrue(banner().getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(1, banner().getChildCount());
        // An admob block whose ids are all empty is expected to count as not set up, so the choice
        // falls to Facebook.
        settings(1, "\"admob\":{\"app_id\":\"\",\"banner_id\":\"\",\"interstitial_id\":\"\",\"native_id\":\"\"}," + FACEBOOK);
        assertTrue(banner().getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void withNoAdToShowTheTappedActionGoesOn() throws Exception {
        // Only AdMob ids are stored. Back must still finish the screen, since showInterstitial is
        // true only when an ad was actually shown.
        settings(1, ADMOB);
        DaftarDonlotanNe activity = open(DaftarDonlotanNe.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
