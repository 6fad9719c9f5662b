/*
 * Shows the profile screen for the accountId passed in the intent: a header image in a collapsing
 * toolbar, an optional blurb and tabs of performance lists. The network calls run in a chain.
 * getProfile fills handle and picUrl, starts the thumbnail load and on success calls getBlurb,
 * whose response callback always calls setTab, whether or not a blurb was found. setTab creates
 * one fragment per tab and wires the pager. If the profile cannot be loaded, a dialog offers a
 * retry. The favorite button stores accountId, picUrl and handle in the local database and appears
 * only after the profile loads, and only when the account is not already stored.
 */
package com.weldabex.saver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.GambarCilikCore;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekSmule;
import com.weldabex.saver.core.NgadapterPage;
import com.weldabex.saver.core.NyimpenJenengDBase;
import com.weldabex.saver.core.PragmenJenengPrepom;
import com.weldabex.saver.core.SmuleCore;
import com.weldabex.saver.core.TabCore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerpommeSengGawe extends Menu {
    /**
     * Both context and activity hold this same instance; the dialog builder and the toasts use
     * them.
     */
    private Context context;
    private Activity activity;
    private Resources res;
    private GambarCilikCore thumbUtils;
    private KabehCore globalUtils;
    private JCore jUtils;
    private SmuleCore smuleUtils;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> listFragment;
    private TextView userBlurb;
    private ImageView thumb;
    private CircularProgressBar progressBar;
    private FloatingActionButton adduser;
    private NyimpenJenengDBase usersDB;
    private String accountId;
    /**
     * handle and picUrl stay empty until a profile response sets them. The favorite button is only
     * made visible after that, so it saves the loaded values.
     */
    private String handle = "";
    private String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perpommu);
        context = this;
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.title_le_performmu));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appbarLayout = (AppBarLayout) findViewById(R.id.layotBarAppne);
        // The app bar starts collapsed without animation and with no collapsing title, and
        // setThumb expands it once a header bitmap arrives. If the image never loads, it stays
        // collapsed.
        appbarLayout.setExpanded(false, false);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.mentulMentulBar);
        collapsingToolbarLayout.setTitleEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.halamanLayote);
        final LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        final LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        userBlurb = (TextView) findViewById(R.id.pesenUserBlurb);
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);
        thumb = (ImageView) findViewById(R.id.gambarCuilik);
        adduser = (FloatingActionButton) findViewById(R.id.nambahiJeneng);
        listFragment = new ArrayList<>();
        globalUtils = new KabehCore(this);
        usersDB = new NyimpenJenengDBase(this);
        jUtils = new JCore();
        smuleUtils = new SmuleCore(this);
        thumbUtils = new GambarCilikCore(this);
        // When offline, only the no-internet layout is shown, and no request, tab or button
        // listener is set up.
        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();
            final Intent intent = getIntent();
            accountId = intent.getStringExtra("accountId");
            // All the helpers and views the request chain uses are checked first. If any is null,
            // exitApp from Menu is called instead of starting the chain.
            if (context != null && globalUtils != null && jUtils != null && smuleUtils != null && adSakti != null && progressBar != null) {
                getProfile();
                adduser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // usersDB.add reports success as a boolean. On success the button is
                        // hidden so the same account is not added again from this screen. On
                        // failure it stays visible for another try.
                        if(usersDB.add(accountId, picUrl, handle)) {
                            adduser.setVisibility(View.GONE);
                            Toast.makeText(context, res.getString(R.string.nambah_favorit_sukses, handle), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, res.getString(R.string.nambah_favorit_gagal, handle), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                exitApp();
            }
        }
    }
    private void getProfile() {
        try {
            final JSONObject json = new JSONObject();
            // The profile request sends accountId as a JSON number. A missing or non-numeric
            // value offers the retry dialog, as a failed request does.
            json.put("accountId", Long.valueOf(accountId));
            final String sUrl = smuleUtils.host() + "/v2/user/profile";
            // The callback updates the toolbar title, the header image and the favorite button. A
            // missing "data" or "accountIcon" key, or unparsable data, leads to the retry dialog
            // instead of getBlurb.
            new KonekSmule(this, sUrl, json.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onFinish(final String data) {
                    progressBar.setVisibility(View.GONE);
                    boolean error = true;
                    if (data != null) {
                        try {
                            if (!data.isEmpty()) {
                                final JSONObject json = new JSONObject(data);
                                if (jUtils.has(json, "data")) {
                                    final JSONObject jdata = json.getJSONObject("data");
                                    if (jUtils.has(jdata, "accountIcon")) {
                                        // error is cleared as soon as accountIcon is present,
                                        // before its fields are read.
                                        error = false;
                                        final JSONObject accountIcon = jdata.getJSONObject("accountIcon");
                                        picUrl = accountIcon.getString("picUrl");
                                        handle = accountIcon.getString("handle");
                                        toolbar.setTitle(handle);
                                        setUpThumb(picUrl);
                                        // The button is shown only for accounts not already in
                                        // usersDB, and it starts hidden otherwise.
                                        if (!usersDB.exists(accountId)) {
                                            adduser.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (error) {
                        // Type 0 makes the dialog's retry button call getProfile again.
                        reload(res.getString(R.string.gagal_loding_propil), 0);
                    } else {
                        getBlurb();
                    }
                }
            }).execute();
        } catch (final JSONException | NumberFormatException e) {
            reload(res.getString(R.string.gagal_loding_propil), 0);
        }
    }
    /**
     * Glide decodes picUrl as a bitmap and hands it to setThumb through the SimpleTarget. Both
     * listener methods return false, so Glide keeps its default handling of success and failure. A
     * failed load only leaves the header collapsed, and an IllegalArgumentException from Glide is
     * only logged.
     */
    private void setUpThumb(final String picUrl) {
        try {
            Glide.with(this).load(picUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    setThumb(resource);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    private void setThumb(final Bitmap bitmap) {
        // On KitKat and later the bitmap is shown as decoded. Older versions first scale it with
        // thumbUtils.matchWidth and use the scaled size for the check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            thumb.setImageBitmap(bitmap);
            collapsingToolbarLayout.setTitleEnabled(true);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // Square or portrait images (e.g. 400x600, since 400 <= 600) get setAppBarOffset
            // posted so it runs after the app bar has been laid out. A landscape image such as
            // 800x400 skips it.
            if (width <= height) {
                appbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbUtils.setAppBarOffset(coordinatorLayout, appbarLayout);
                    }
                });
            }
            appbarLayout.setExpanded(true, true);
        } else {
            final Bitmap newbitmap = thumbUtils.matchWidth(bitmap);
            thumb.setImageBitmap(newbitmap);
            collapsingToolbarLayout.setTitleEnabled(true);
            final int width = newbitmap.getWidth();
            final int height = newbitmap.getHeight();
            if (width <= height) {
                appbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbUtils.setAppBarOffset(coordinatorLayout, appbarLayout);
                    }
                });
            }
            appbarLayout.setExpanded(true, true);
        }
        // The palette is taken from the decoded bitmap, not the scaled copy. handle is passed
        // along with the views.
        thumbUtils.setPalette(bitmap, appbarLayout, collapsingToolbarLayout, handle);
    }
    private void getBlurb() {
        try {
            final JSONObject json = new JSONObject();
            // Unlike the profile request, accountId goes into this body as a string.
            json.put("accountId", accountId);
            final String sUrl = smuleUtils.host()+"/v2/user/blurb";
            new KonekSmule(this, sUrl, json.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onFinish(final String data) {
                    progressBar.setVisibility(View.GONE);
                    boolean error = true;
                    if (data != null) {
                        try {
                            if (!data.isEmpty()) {
                                final JSONObject json = new JSONObject(data);
                                if (jUtils.has(json, "data")) {
                                    final JSONObject jdata = json.getJSONObject("data");
                                    if (jUtils.has(jdata, "blurb")) {
                                        error = false;
                                        final String blurb = jdata.getString("blurb");
                                        userBlurb.setVisibility(View.VISIBLE);
                                        userBlurb.setText(blurb);
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing blurb hides the text view. setTab runs in every case after the
                    // response, so the tabs appear even without a blurb.
                    if (error) {
                        userBlurb.setVisibility(View.GONE);
                    }
                    setTab();
                }
            }).execute();
        } catch (final JSONException e) {
            // If the body cannot be built, the blurb is hidden and no request is sent, so setTab
            // is not reached on this path.
            userBlurb.setVisibility(View.GONE);
        }
    }
    /**
     * Creates one PragmenJenengPrepom and one tab per entry in the tab name array. Each fragment
     * gets accountId and its index as "type", so array order decides which list each tab shows.
     * Each call appends to listFragment and tabLayout.
     */
    private void setTab() {
        final String[] tabName = res.getStringArray(R.array.tulisan_nang_perpom);
        for (int i = 0; i < tabName.length; i++) {
            final Bundle bundle = new Bundle();
            bundle.putString("accountId", accountId);
            bundle.putInt("type", i);
            final PragmenJenengPrepom fragment = new PragmenJenengPrepom();
            fragment.setArguments(bundle);
            // Every fragment shares this activity's helpers and its single progress bar.
            fragment.setData(adSakti, globalUtils, jUtils, smuleUtils, res, progressBar);
            listFragment.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(tabName[i]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        new TabCore(this).fixed(tabLayout);
        final NgadapterPage pageUserPerform = new NgadapterPage(getSupportFragmentManager(), listFragment);
        try {
            viewPager.setAdapter(pageUserPerform);
            // The page listener moves the tab indicator when the user swipes, and the tab listener
            // below moves the pager when a tab is tapped, keeping the two in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                }
            });
        } catch (IllegalStateException e) {
            // If the adapter cannot be attached, MainActivity is started. This activity is not
            // finished here.
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Shows a retry dialog for msg. type selects the retried step: 0 calls getProfile, 1 calls
     * getBlurb, and any other value only closes the dialog. The neutral button just dismisses it.
     */
    private void reload(final String msg, final int type) {
        progressBar.setVisibility(View.GONE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setMessage(msg);
        builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                switch (type) {
                    case 0:
                        getProfile();
                        break;
                    case 1:
                        getBlurb();
                        break;
                }
            }
        });
        builder.setNeutralButton(res.getString(R.string.tutop), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        // The dialog is skipped when the activity is already finishing, since it could not be
        // shown on a closing window.
        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back: it finishes only when showInterstitial returns false,
                // meaning no ad was shown.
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
