// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
// app calls. It never has an ad to show.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
