/*
 * Lets the user paste a Smule link and open the recording it points to. validUrl hides the
 * keyboard, checks the link's prefix and pulls out a performance key from one of three path forms.
 * validKey then posts that key to the host's /v2/performance endpoint through KonekSmule. Only a
 * reply carrying data.performance opens DelokRekamanNe with the key. Every rejection along the
 * way, whether a bad prefix, no key, a JSON error, an empty reply or a missing field, ends in the
 * same url_goblok toast that echoes the typed URL. Offline, the form is hidden and no listeners
 * are set, so none of this can run.
 */
package com.weldabex.saver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.DalogDonlodManual;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekSmule;
import com.weldabex.saver.core.SmuleCore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DonlotManual extends Menu {

    /**
     * Stored so the anonymous listeners and the KonekSmule callback can start activities and build
     * dialogs without naming the outer class.
     */
    private Context context;
    private EditText editTextUrl;
    private Resources res;
    private KabehCore globalUtils;
    private JCore jUtils;
    private SmuleCore smuleUtils;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nambah_url);
        context = this;
        res = getResources();
        Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.nambahi_link_titel));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        globalUtils = new KabehCore(this);
        smuleUtils = new SmuleCore(this);
        jUtils = new JCore();

        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        NestedScrollView nestedScroll = (NestedScrollView) findViewById(R.id.jalokMudunTrus);
        // Field rather than local because the KonekSmule callbacks show and hide it around the
        // request.
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);
        editTextUrl = (EditText) findViewById(R.id.ngeditUrl);
        Button buttonGetPerform = (Button) findViewById(R.id.tombolJejek);
        Button buttonHelp = (Button) findViewById(R.id.jalokTulong);

        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            // Only IME_ACTION_GO triggers validation and is reported as handled; any other editor
            // action returns false so the default handling still runs.
            editTextUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean enterKeyHit = false;
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        validUrl(v);
                        enterKeyHit = true;
                    }
                    return enterKeyHit;
                }
            });

            // If an interstitial is shown, this click does not validate; the user has to press the
            // button again afterwards.
            buttonGetPerform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!adSakti.showInterstitial()) {
                        validUrl(v);
                    }
                }
            });

            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DalogDonlodManual addUrlTutorial = new DalogDonlodManual(context);
                    addUrlTutorial.show();
                }
            });
        }
    }

    /**
     * v may be null, in which case the keyboard-hiding step is skipped and validation still runs.
     */
    private void validUrl(View v) {
        if (v != null) {
            globalUtils.sembunyikanKeyboard(v);
        }
        String url = editTextUrl.getText().toString();

        if (!StringUtils.startsWithIgnoreCase(url, "http://www.smule.com/")
                && !StringUtils.startsWithIgnoreCase(url, "https://www.smule.com/")
                && !StringUtils.startsWithIgnoreCase(url, "http://smule.com/")
                && !StringUtils.startsWithIgnoreCase(url, "https://smule.com/")) {
            showInfo(url);
        } else {
            // The three checks below run in order and a later match overwrites an earlier key.
            // Split is case-sensitive, so an upper-case path such as /P/ passes the prefix test
            // but yields no key.
            String performanceKey = null;

            if (StringUtils.contains(url, "smule.com/p/")) {
                String[] strings = url.split("smule.com/p/");
                if (strings.length == 2) {
                    performanceKey = strings[1];
                }
            }

            if (StringUtils.contains(url, "smule.com/c/")) {
                String[] strings = url.split("smule.com/c/");
                if (strings.length == 2) {
                    performanceKey = strings[1];
                }
            }

            if (StringUtils.contains(url, "smule.com/recording/")) {
                String[] strings = url.split("smule.com/recording/");
                if (strings.length == 2) {
                    String[] pathParts = strings[1].split("/");
                    if (pathParts.length >= 2) {
                        performanceKey = pathParts[1];
                    }
                }
            }

            // Covers no marker found, a marker followed by nothing, and a recording path with too
            // few segments.
            if (performanceKey == null || performanceKey.isEmpty()) {
                showInfo(url);
            } else {
                validKey(url, performanceKey);
            }
        }
    }

    /**
     * Both parameters are final because the asynchronous callback reads them after this method
     * returns.
     */
    private void validKey(final String url, final String performanceKey) {
        try {
            JSONObject jParam = new JSONObject();
            jParam.put("performanceKey", performanceKey);
            // The endpoint is built from smuleUtils.host(), so the base address is decided there.
            String sUrl = smuleUtils.host() + "/v2/performance";

            KonekSmule konekSmule = new KonekSmule(this, sUrl, jParam.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish(String data) {
                    progressBar.setVisibility(View.GONE);
                    // error starts true and is cleared only when both the data object and its
                    // performance field are present, so any other reply shape falls through to the
                    // toast.
                    boolean error = true;
                    if (data != null && !data.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if (jUtils.has(json, "data")) {
                                JSONObject jdata = json.getJSONObject("data");
                                if (jUtils.has(jdata, "performance")) {
                                    error = false;
                                    Intent intent = new Intent(context, DelokRekamanNe.class);
                                    intent.putExtra("performanceKey", performanceKey);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; error is still true, so the user
                            // still gets the invalid-link toast below.
                            e.printStackTrace();
                        }
                    }

                    if (error) {
                        showInfo(url);
                    }
                }
            });

            konekSmule.execute();

        } catch (JSONException e) {
            showInfo(url);
        }
    }

    private void showInfo(String url) {
        // The typed URL is formatted into the message so the user can see exactly what was
        // rejected.
        Toast.makeText(DonlotManual.this, res.getString(R.string.url_goblok, url), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Same exit rule as back: finish only when no interstitial was shown.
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
        if (!adSakti.showInterstitial()) {
            finish();
        }
    }
}
