// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
// members the app calls. It never has an ad to show.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
