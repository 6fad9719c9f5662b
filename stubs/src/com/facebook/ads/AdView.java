// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
// members the app calls. It never has an ad to show.
// The banner is an empty view: nothing is loaded into it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
