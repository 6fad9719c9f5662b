/*
 * Start screen listing the saved names from NyimpenJenengDBase in a vertical list. The toolbar
 * shows the app logo with no up arrow. onCreate checks lagiOnline: offline it shows the
 * no-internet block, and online it loads a banner and an interstitial and always attaches an
 * NgadapterDaftarJenengDiSimpen. The empty-state block is then toggled from the adapter's item
 * count. Back never closes this screen; it opens the toolbar's overflow menu instead.
 */
package com.weldabex.saver.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.NgadapterDaftarJenengDiSimpen;
import com.weldabex.saver.core.NyimpenJenengDBase;

public class DaftarJeneng extends Menu {

    /**
     * Kept as a field, not a local, because onBackPressed needs it to open the overflow menu.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daftare_jeneng_jeneng);
        Resources res = getResources();
        toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.awitan));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_logo));
        }

        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        LinearLayout userListEmpty = (LinearLayout) findViewById(R.id.daptarJenengKosong);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nekRaSalah_iki_lodeng);
        LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);


        KabehCore globalUtils = new KabehCore(this);
        NyimpenJenengDBase usersDB = new NyimpenJenengDBase(this);

        // Offline, no adapter is attached and the empty block is forced hidden, so only the
        // no-internet block explains the blank screen.
        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
            userListEmpty.setVisibility(View.GONE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            // Unlike the download list, the adapter is attached even when there are no saved
            // names.
            NgadapterDaftarJenengDiSimpen adapter = new NgadapterDaftarJenengDiSimpen(this, usersDB, adSakti);
            recyclerView.setAdapter(adapter);
            // Visibility follows the adapter rather than a separate count query, e.g. 0 items
            // shows the empty block and 3 items hides it.
            userListEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }


    }


    @Override
    protected void onDestroy() {
        adSakti.destroy();
        super.onDestroy();
    }

    /**
     * finish is never called here; pressing back only expands the toolbar menu, so leaving depends
     * on the menu's own actions.
     */
    @Override
    public void onBackPressed() {
        toolbar.showOverflowMenu();
    }

}
