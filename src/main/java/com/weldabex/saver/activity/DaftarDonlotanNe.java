/*
 * Shows the stored download records in a vertical list, with an ad banner and a preloaded
 * interstitial. onCreate first checks lagiOnline. When offline it shows only the no-internet
 * block. When online it loads the ads and then either attaches an NgadapterDuonlot over
 * NyimpenDonlotDBase or, when the store's count is zero, swaps the list for the empty block. The
 * toolbar up button and the back key behave the same way: they try showInterstitial first and
 * finish only when that returns false. onDestroy releases the ad helper and, if one was built, the
 * adapter.
 */
package com.weldabex.saver.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.FileUtils;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.NgadapterDuonlot;
import com.weldabex.saver.core.NyimpenDonlotDBase;

public class DaftarDonlotanNe extends Menu {

    /**
     * Held as a field only so onDestroy can release it; it stays null when offline or when the
     * download store is empty.
     */
    private NgadapterDuonlot adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daftar_donlot);
        Resources res = getResources();
        Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.donlot_lis));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        KabehCore globalUtils = new KabehCore(this);
        NyimpenDonlotDBase downloadDB = new NyimpenDonlotDBase(this);
        FileUtils fileUtils = new FileUtils(this);

        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        LinearLayout downloadEmpty = (LinearLayout) findViewById(R.id.donlotKosongBlok);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nekRaSalah_iki_lodeng);
        LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);

        // Offline path: the RecyclerView stays visible but never gets an adapter, so the screen
        // shows only the no-internet block.
        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
            downloadEmpty.setVisibility(View.GONE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();
            // The adapter is built only for a non-empty store; with a count of 0 the list is
            // hidden and the empty-state block is shown.
            if (downloadDB.count() > 0) {
                adapter = new NgadapterDuonlot(this, downloadDB, globalUtils, adSakti, fileUtils, res);
                recyclerView.setAdapter(adapter);
            } else {
                downloadEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // When showInterstitial returns true the activity is not finished on this tap; it
                // stays open. The method returns true either way so the up event is consumed here.
                if (!adSakti.showInterstitial()) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        adSakti.destroy();
        // Null check needed because the adapter exists only on the online, non-empty path chosen
        // in onCreate.
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    /**
     * Mirrors the up-button handling, so both exits go through the same interstitial check.
     */
    @Override
    public void onBackPressed() {
        if (!adSakti.showInterstitial()) {
            finish();
        }
    }
}
