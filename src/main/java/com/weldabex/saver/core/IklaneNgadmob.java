/*
 * Builds one shared ad request from ad identifiers kept in preferences, and uses it for banner
 * views and a single interstitial. The constructor reads a stored app id. Only when that id is
 * non-empty does it decode the ids, read the random range and the chosen value, initialize the
 * Mobile Ads SDK and build the request. Every later method does nothing while that setup flag is
 * false. Banners are kept in a list so the host's lifecycle calls can be forwarded to each of
 * them, and the interstitial is shown only on a matching random draw.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.weldabex.saver.R;
import com.weldabex.saver.keamanan.OnlinePoliceSecure;

import java.util.ArrayList;

public class IklaneNgadmob {
    private Context context;
    private KabehCore globalUtils;
    /**
     * Stays false when no app id is stored; adRequest, bannerID and interstitialID are then left
     * null, which is why each ad method checks this flag first.
     */
    private boolean hasSetup=false;
    /**
     * Bounds handed to randoInt, plus the value its result must equal for an interstitial to be
     * shown.
     */
    private int adStart;
    private int adFinish;
    private int adSelected;
    private String bannerID;
    private String interstitialID;
    private AdRequest adRequest;
    private ArrayList<AdView> adViewList;
    private InterstitialAd interstitialAd;

    public IklaneNgadmob(Context cntxt){
        context=cntxt;
        OnlinePoliceSecure smuleSakti = new OnlinePoliceSecure(cntxt);
        AturanPinter preferences = new AturanPinter(cntxt);
        globalUtils = new KabehCore(cntxt);
        String storedAppId = preferences.getGoogleAppId();
        Resources res = cntxt.getResources();
        if (storedAppId != null && !storedAppId.isEmpty()){
            hasSetup = true;
            String appId = smuleSakti.ads(storedAppId);
            bannerID = smuleSakti.ads(preferences.getGoogleBannerId());
            interstitialID = smuleSakti.ads(preferences.getGoogleInterstitialId());
            boolean adtest = res.getBoolean(R.bool.adtest);
            String adtest_id = res.getString(R.string.admob_test);
            adStart = preferences.getRandomStart();
            adFinish = preferences.getRandomFinish();
            adSelected = preferences.getRandomSelected();
            MobileAds.initialize(cntxt, appId);
            // With the adtest resource set, the request registers the configured test device id.
            if(adtest){
                adRequest = new AdRequest.Builder().addTestDevice(adtest_id).build();
            }
            else {
                adRequest = new AdRequest.Builder().build();
            }
        }
        // Created outside the setup check so resume, pause and destroy can iterate it even when
        // ads are not set up.
        adViewList = new ArrayList<>();
    }

    public boolean getSetup(){
        return hasSetup;
    }

    public void banner(LinearLayout adview, AdSize adSize){
        if (hasSetup){
            AdView adView = new AdView(context);
            adView.setAdUnitId(bannerID);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
            adview.addView(adView);
            adViewList.add(adView);
        }
    }

    public void resume(){
        if (adViewList.size()>0){
            for (int i = 0; i< adViewList.size();i++){
                AdView adView = adViewList.get(i);
                if (adView!=null){
                    adView.resume();
                }
            }
        }
    }

    public void pause(){
        if (adViewList.size()>0){
            for (int i = 0; i< adViewList.size();i++){
                AdView adView = adViewList.get(i);
                if (adView!=null){
                    adView.pause();
                }
            }
        }
    }

    public void destroy(){
        if (adViewList.size()>0){
            for (int i = 0; i< adViewList.size();i++){
                AdView adView = adViewList.get(i);
                if (adView!=null){
                    adView.destroy();
                }
            }
            // Drops the destroyed views so a later resume or pause does not reach them.
            adViewList.clear();
        }
    }

    public void loadInterstitial(){
        if (hasSetup){
            // One InterstitialAd is created and then reused; an ad that is already loaded is not
            // requested again.
            if (interstitialAd!=null){
                if (!interstitialAd.isLoaded()){
                    interstitialAd.loadAd(adRequest);
                }
            }
            else {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(interstitialID);
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    public boolean showInterstitial(){
        if (hasSetup){
            if (interstitialAd!=null){
                if (interstitialAd.isLoaded()){
                    // Example: with adStart 1, adFinish 5 and adSelected 3, a loaded ad is shown
                    // only when the draw returns 3; any other draw returns false and keeps the
                    // loaded ad for a later call.
                    int randInt = globalUtils.randoInt(adStart, adFinish);
                    if (randInt == adSelected){
                        interstitialAd.show();
                        // The next ad is requested right after showing. Returning true tells
                        // callers the ad took the tap, so they skip their own action.
                        interstitialAd.loadAd(adRequest);
                        return true;
                    }
                }
                else {
                    interstitialAd.loadAd(adRequest);
                }
            }
            else {
                loadInterstitial();
            }
        }
        // Reached with no setup, a lost draw or an ad not yet loaded; in the last case and when no
        // ad exists, a load was started for later calls.
        return false;
    }
}
