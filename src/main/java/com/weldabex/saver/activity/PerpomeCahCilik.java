/*
 * Shows the child performances of one performance key as a vertical list and loads them in pages
 * of 15 from the "/v2/performance/children" endpoint. onCreate sets up the views and the adSakti
 * ads, and when online it reads performanceKey and title from the intent, requests the first page
 * and adds a scroll listener that requests later pages. Three shared fields gate paging: offset is
 * the next page start, loadmore says whether the server reported more pages, and onLoading blocks
 * overlapping requests. Back and Up both try to show an interstitial and finish the activity only
 * when none is shown.
 */
package com.weldabex.saver.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekSmule;
import com.weldabex.saver.core.NgadapterPerfomeCahCilik;
import com.weldabex.saver.core.SmuleCore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerpomeCahCilik extends Menu {
    private Resources res;
    private NgadapterPerfomeCahCilik adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linear;
    private CircularProgressBar progressBar;
    private LinearLayout layoutError;
    private TextView errorInfo;
    private JCore jUtils;
    private SmuleCore smuleUtils;
    /**
     * Starts at 0 and is replaced only by a positive "next" value from a response, so it stays 0
     * until some page reports more data; onFinish relies on this to tell a failed first load from
     * a failed later one.
     */
    private int offset = 0;
    private String performanceKey;
    /**
     * True only while the last response carried a positive "next"; the scroll listener will not
     * page without it.
     */
    private boolean loadmore = false;
    /**
     * Set in onStart and cleared in onFinish, so a second scroll stop during a request does not
     * start a duplicate request with the same offset.
     */
    private boolean onLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perpom_cahcilik);
        res = getResources();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.lis_gabung));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        final KabehCore globalUtils = new KabehCore(this);
        jUtils = new JCore();
        smuleUtils = new SmuleCore(this);
        final LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        layoutError = (LinearLayout) findViewById(R.id.layotteErorBos);
        errorInfo = (TextView) findViewById(R.id.infoneEror);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);
        recyclerView = (RecyclerView) findViewById(R.id.nekRaSalah_iki_lodeng);
        linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);
        // adSakti is not declared here and is inherited from Menu; the adapter receives it
        // together with the other helpers.
        adapter = new NgadapterPerfomeCahCilik(this, adSakti, globalUtils, jUtils, res);
        recyclerView.setAdapter(adapter);
        // When offline, only the no-internet layout is shown: no ads are loaded, no request is
        // made and no scroll listener is added, so the list stays empty.
        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();
            final Intent intent = getIntent();
            performanceKey = intent.getStringExtra("performanceKey");
            final String title = intent.getStringExtra("title");
            // The title extra replaces the string resource title set on the toolbar earlier.
            toolbar.setTitle(title);
            getPerform();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    // Paging is checked once scrolling stops rather than on every frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final int visibleItemCount = linear.getChildCount();
                        final int totalItemCount = linear.getItemCount();
                        final int pastVisibleItems = linear.findFirstVisibleItemPosition();
                        // The +1 starts the next page one item before the end. Example: 15 items
                        // loaded, first visible position 8 and 6 children visible gives 8 + 6 + 1
                        // = 15 >= 15, so the next page is requested.
                        if (pastVisibleItems+visibleItemCount+1 >= totalItemCount && loadmore && !onLoading) {
                            getPerform();
                        }
                    }
                }
            });
        }
    }
    /**
     * Builds the body {limit: 15, offset, performanceKey} and posts it through KonekSmule, whose
     * callback updates the paging fields and appends results to the adapter.
     */
    private void getPerform() {
        try {
            final JSONObject json = new JSONObject();
            json.put("limit", 15);
            json.put("offset", offset);
            json.put("performanceKey", performanceKey);
            final String sUrl = smuleUtils.host()+"/v2/performance/children";
            new KonekSmule(this, sUrl, json.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    onLoading = true;
                }
                @Override
                public void onFinish(final String data) {
                    progressBar.setVisibility(View.GONE);
                    onLoading = false;
                    boolean error = true;
                    // Reset before parsing, so an empty, unparsable or final response stops
                    // further paging.
                    loadmore = false;
                    if (data != null) {
                        try {
                            if (!data.isEmpty()) {
                                final JSONObject json = new JSONObject(data);
                                if (jUtils.has(json, "data")) {
                                    final JSONObject jdata = json.getJSONObject("data");
                                    if (jUtils.has(jdata, "next")) {
                                        final int next = jdata.getInt("next");
                                        // A "next" of 0 or below means no more pages. offset then
                                        // keeps its last value.
                                        if (next > 0) {
                                            offset = next;
                                            loadmore = true;
                                        }
                                    }
                                    if (jUtils.has(jdata, "performanceIcons")) {
                                        final JSONArray performanceIcons = jdata.getJSONArray("performanceIcons");
                                        // An empty array leaves error true, just as a missing key
                                        // does.
                                        if (performanceIcons.length() > 0) {
                                            adapter.add(performanceIcons);
                                            error = false;
                                        }
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The empty-list message replaces the list only if offset was never advanced.
                    // Failures after a successful page leave the loaded items on screen.
                    if (error && offset == 0) {
                        setErrorInfo(res.getString(R.string.gabung_kotong));
                    }
                }
            }).execute();
        } catch (final JSONException e) {
            // If the body cannot be built, the error is only logged and no request is sent.
            e.printStackTrace();
        }
    }
    private void setErrorInfo(final String msg) {
        recyclerView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        errorInfo.setText(msg);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // showInterstitial returning true means an ad is showing, and the activity is then
                // not finished here.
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
        // Ad resources are released before the activity is torn down.
        adSakti.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!adSakti.showInterstitial()) {
            finish();
        }
    }
}
