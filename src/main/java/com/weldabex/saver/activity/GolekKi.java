/*
 * Shows search results for the query text passed in the launching intent, split into tabs.
 * onCreate checks lagiOnline, loads ads, reads the query extra and puts it in the toolbar title.
 * It then runs setTab unless one of the shared helpers is null, in which case it calls exitApp.
 * setTab creates one PragmenGolekki per entry of the tab-name string array. Each fragment gets the
 * query and its index as type, plus the same shared helpers through setData. The tab at index i
 * and the fragment at index i are added in the same loop, so positions line up. The ViewPager and
 * TabLayout are linked both ways, and an IllegalStateException while wiring them sends the user to
 * MainActivity.
 */
package com.weldabex.saver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.NgadapterPage;
import com.weldabex.saver.core.NyimpenJenengDBase;
import com.weldabex.saver.core.PragmenGolekki;
import com.weldabex.saver.core.SmuleCore;
import com.weldabex.saver.core.TabCore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class GolekKi extends Menu {

    private Context context;
    private Resources res;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled in tab order by setTab and handed to NgadapterPage, so its order defines which
     * fragment each tab shows.
     */
    private ArrayList<Fragment> listFragment;

    private KabehCore globalUtils;
    private NyimpenJenengDBase usersDB;
    private JCore jUtils;
    private SmuleCore smuleUtils;
    private CircularProgressBar progressBar;
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_golekki);

        res = getResources();
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.titlele_golekki));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.halamanLayote);

        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);
        listFragment = new ArrayList<>();

        globalUtils = new KabehCore(this);
        usersDB = new NyimpenJenengDBase(this);
        jUtils = new JCore();
        smuleUtils = new SmuleCore(this);

        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            // The query is read only on the online path; offline, neither the title update nor the
            // tabs happen.
            query = getIntent().getStringExtra("query");

            toolbar.setTitle(res.getString(R.string.titlele_golekki_updet, query));

            // Guard before building tabs: if any helper the fragments depend on is null, exitApp
            // is called instead of setTab.
            if (context == null || globalUtils == null || jUtils == null || smuleUtils == null || adSakti == null || progressBar == null) {
                exitApp();
            } else {
                setTab();
            }

        }
    }

    private void setTab() {
        String[] tabList = res.getStringArray(R.array.tulisan_nang_golek_golek);

        // The number of tabs comes entirely from the string array, e.g. three names give three
        // fragments with types 0, 1 and 2.
        for (int i = 0; i < tabList.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("query", query);
            bundle.putInt("type", i);
            PragmenGolekki fragment = new PragmenGolekki();
            fragment.setArguments(bundle);
            // Every fragment receives the same helper instances and the one shared progress bar
            // rather than its own copies.
            fragment.setData(adSakti, globalUtils, jUtils, smuleUtils, res, progressBar, usersDB);
            listFragment.add(fragment);

            tabLayout.addTab(tabLayout.newTab().setText(tabList[i]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Applied after all tabs exist, because the TabCore call works on the finished tab set.
        new TabCore(this).fixed(tabLayout);

        NgadapterPage pageUserPerform = new NgadapterPage(getSupportFragmentManager(), listFragment);

        try {
            viewPager.setAdapter(pageUserPerform);
            // Swiping the pager moves the tab indicator, and the listener below does the reverse,
            // so taps and swipes stay in sync.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (IllegalStateException e) {
            // On failure this starts MainActivity without finishing this activity, so the search
            // screen stays on the back stack.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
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
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the up button: finish only when showInterstitial returns false.
        if (!adSakti.showInterstitial()) {
            finish();
        }
    }
}
