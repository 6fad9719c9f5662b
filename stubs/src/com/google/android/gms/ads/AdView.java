// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
// app calls. It never has an ad to show.
// The banner is an empty view: nothing is loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
