package com.weldabex.saver.core;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The ad helper every screen holds. With the stored ad_active at 0 it shows nothing; otherwise it
 * hands on to AdMob when AdMob ids are stored, else to Facebook when those are.
 */
public class IklaneAturan {
    private IklaneNgadmob admob;
    private IklaneEfbe efbe;

    public IklaneAturan(Context context) {
        if (new AturanPinter(context).getAdActive() != 0) {
            IklaneNgadmob ngadmob = new IklaneNgadmob(context);
            if (ngadmob.getSetup()) {
                admob = ngadmob;
            } else {
                IklaneEfbe facebook = new IklaneEfbe(context);
                if (facebook.getSetup()) {
                    efbe = facebook;
                }
            }
        }
    }

    public void banner(LinearLayout adView, com.google.android.gms.ads.AdSize adSize, com.facebook.ads.AdSize fbAdSize) {
        if (admob != null) {
            admob.banner(adView, adSize);
        } else if (efbe != null) {
            efbe.banner(adView, fbAdSize);
        }
    }

    public void loadInterstitial() {
        if (admob != null) {
            admob.loadInterstitial();
        } else if (efbe != null) {
            efbe.loadInterstitial();
        }
    }

    /**
     * True only when an ad was shown, so the caller holds back its own action.
     */
    public boolean showInterstitial() {
        if (admob != null) {
            return admob.showInterstitial();
        }
        return efbe != null && efbe.showInterstitial();
    }

    public void destroy() {
        if (admob != null) {
            admob.destroy();
        } else if (efbe != null) {
            efbe.destroy();
        }
    }
}
