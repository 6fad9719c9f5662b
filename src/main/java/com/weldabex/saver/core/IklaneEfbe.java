/*
 * Wraps Facebook Audience Network banner and interstitial ads, taking the ad IDs from AturanPinter
 * preferences after passing them through OnlinePoliceSecure.ads. Setup happens only when a
 * non-empty banner ID is stored; otherwise banner, loadInterstitial and showInterstitial do
 * nothing and getSetup returns false. Created ads are kept in lists so destroy() can release them
 * together. showInterstitial shows a loaded ad only when a random draw equals the configured
 * selected value, and otherwise keeps the ad loading for a later call.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.weldabex.saver.R;
import com.weldabex.saver.keamanan.OnlinePoliceSecure;

import java.util.ArrayList;

public class IklaneEfbe {

    private InterstitialAd interstitialAd;
    private Context context;
    private boolean hasSetup = false;
    private String banner_id;
    private String interstitial_id;
    private int adStart;
    private int adFinish;
    private int adSelected;
    private KabehCore globalUtils;
    private ArrayList<AdView> adViewList;
    private ArrayList<InterstitialAd> interstitialAdList;

    public IklaneEfbe(Context ctx){
        this.context = ctx;
        OnlinePoliceSecure securer = new OnlinePoliceSecure(context);
        AturanPinter sharedPref = new AturanPinter(context);
        globalUtils = new KabehCore(context);
        String banner_id_enc = sharedPref.getFbBannerId();
        Resources res = context.getResources();
        // The stored banner ID alone decides whether any ad setup happens; the interstitial ID and
        // the random range are read only inside this branch.
        if(banner_id_enc!=null && !banner_id_enc.isEmpty()){
            hasSetup = true;
            banner_id = securer.ads(banner_id_enc);
            interstitial_id = securer.ads(sharedPref.getFbInterstitialId());
            boolean adtest = res.getBoolean(R.bool.adtest);
            adStart =  sharedPref.getRandomStart();
            adFinish = sharedPref.getRandomFinish();
            adSelected = sharedPref.getRandomSelected();
            // The adtest resource flag registers the device named in the fb_test string as a test
            // device.
            if (adtest){
                String adtest_fb = res.getString(R.string.fb_test);
                AdSettings.addTestDevice(adtest_fb);
            }
        }
        adViewList = new ArrayList<>();
        interstitialAdList = new ArrayList<>();
    }

    public boolean getSetup(){
        return hasSetup;
    }

    /**
     * Each call adds a new AdView to the given layout and records it for destroy().
     */
    public void banner(LinearLayout adview, AdSize adSize){
        if(hasSetup){
            AdView adViewBottom = new AdView(context, banner_id, adSize);
            adview.addView(adViewBottom);
            adViewBottom.loadAd();
            adViewList.add(adViewBottom);
        }
    }

    /**
     * Destroys every recorded banner and interstitial and empties both lists.
     */
    public void destroy() {
        if (adViewList.size()>0){
            for(int i=0;i<adViewList.size();i++){
                AdView banner = adViewList.get(i);
                if(banner!=null){
                    banner.destroy();
                }
            }
            adViewList.clear();
        }
        if (interstitialAdList.size()>0){
            for(int i=0;i<interstitialAdList.size();i++){
                interstitialAd = interstitialAdList.get(i);
                if(interstitialAd!=null){
                    interstitialAd.destroy();
                }
            }
            interstitialAdList.clear();
        }
    }

    /**
     * Keeps one interstitial instance: the first call creates, loads and records it, and later
     * calls only reload it when no ad is loaded.
     */
    public void loadInterstitial(){
        if(hasSetup){
            if(interstitialAd!=null){
                if(!interstitialAd.isAdLoaded()){
                    interstitialAd.loadAd();
                }
            }else{
                interstitialAd = new InterstitialAd(context, interstitial_id);
                interstitialAd.loadAd();
                interstitialAdList.add(interstitialAd);
            }
        }
    }

    /**
     * Returns true only when a loaded ad passes the random gate, with randoInt(adStart, adFinish)
     * equal to adSelected, and show() succeeds. A failed show or an unloaded ad triggers loadAd,
     * and with no instance yet it starts loading, so a later call may succeed.
     */
    public boolean showInterstitial(){
        if(hasSetup){
            if(interstitialAd!=null){
                if(interstitialAd.isAdLoaded()){
                    int rando = globalUtils.randoInt(adStart,adFinish);
                    if(rando==adSelected){
                        if(interstitialAd.show()){
                            return true;
                        }else{
                            interstitialAd.loadAd();
                        }
                    }
                }else{
                    interstitialAd.loadAd();
                }
            }else{
                loadInterstitial();
            }
        }
        return false;

    }

}
