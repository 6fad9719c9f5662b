// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
// app calls. It never has an ad to show.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
