// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
// members the app calls. It never has an ad to show.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
