/*
 * Shows the details of one arrangement, picked by the "arrKey" intent extra, and offers to
 * download or play its audio. onCreate wires up the views and helpers and checks connectivity.
 * When online, getArrangement posts the key to host() + "/v2/arr", and parseArr turns the response
 * into the title, an info text and the owner views. parseArr also fills the norm*, orig* and
 * arrThumb fields, which the floating menu dialogs, setDefaultPlay and setUpThumb read later. Any
 * failure goes through setError. Most user actions run only when adSakti.showInterstitial()
 * returns false.
 */
package com.weldabex.saver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DalogMenuPerpomme;
import com.weldabex.saver.core.DonlotCore;
import com.weldabex.saver.core.FileUtils;
import com.weldabex.saver.core.GambarCilikCore;
import com.weldabex.saver.core.GambarPektor;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekSmule;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.SmuleCore;
import com.weldabex.saver.core.TukangDandaniDonlot;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelokAransemen extends Menu {
    /**
     * Read from the intent in onCreate, then sent in the request body and passed to both menu
     * dialogs. It stays null when the device is offline, because no request is made then.
     */
    private String arrKey;
    /**
     * Starts as "" so parseArr can test isEmpty without a null check. It stays "" unless a
     * resource URL ends in jpg.
     */
    private String arrThumb = "";

    /**
     * Set in parseArr to the arr "name", or to a string resource when there is no name. It is used
     * for the toolbar, the player extras, the dialogs and the palette.
     */
    private String title;

    private Resources res;
    private Context context;

    private Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView thumb;

    private LinearLayout layoutError;
    private TextView errorInfo;
    private NestedScrollView nestedScroll;

    private CircularProgressBar progressBar;
    private FloatingActionMenu menuOption;
    private FloatingActionButton player;

    private ImageView ownerPic;
    private TextView ownerNm;
    private TextView arrTitle;
    private TextView arrInfo;

    /**
     * Both are built once in onCreate and used only to print createdAt in parseArr.
     */
    private DateTimeFormatter formatter;
    private DateTimeZone timeZone;

    private SmuleCore smuleUtils;
    private GambarCilikCore thumbUtils;
    private NyimpenDonlotDBase downloadDB;
    private FileUtils fileUtils;
    private KabehCore globalUtils;
    private AturanPinter preferences;
    private JCore jUtils;
    private DonlotCore dlUtils;

    /**
     * Filled by parseArr from the last normResources entry whose URL ends in mp3 or m4a. All four
     * stay null when there is no such entry, and those nulls are passed into the dialogs and
     * checked in setDefaultPlay.
     */
    private String normUrl;
    private String normExt;
    private String normFilename;
    private String normId;

    /**
     * Same as the norm fields, but taken from origResources.
     */
    private String origUrl;
    private String origExt;
    private String origFilename;
    private String origId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers and views are set up before the connectivity check, because both branches below
        // use them.
        setContentView(R.layout.xml_delok_aransemen);
        context = this;
        res = getResources();

        toolbar = findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.inpone_arr));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        globalUtils = new KabehCore(this);
        smuleUtils = new SmuleCore(this);
        jUtils = new JCore();
        thumbUtils = new GambarCilikCore(this);
        downloadDB = new NyimpenDonlotDBase(this);
        fileUtils = new FileUtils(this);
        preferences = new AturanPinter(this);
        dlUtils = new DonlotCore(this);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        appbarLayout = findViewById(R.id.layotBarAppne);
        // The app bar starts collapsed without animation, and its collapsing title is disabled on
        // the next lines. setThumb expands the bar and enables the title only once a thumbnail
        // bitmap arrives.
        appbarLayout.setExpanded(false, false);

        collapsingToolbarLayout = findViewById(R.id.mentulMentulBar);
        collapsingToolbarLayout.setTitleEnabled(false);

        thumb = findViewById(R.id.gambarCuilik);

        LinearLayout noinet = findViewById(R.id.ra_enek_internete);
        layoutError = findViewById(R.id.layotteErorBos);
        errorInfo = findViewById(R.id.infoneEror);
        nestedScroll = findViewById(R.id.jalokMudunTrus);

        LinearLayout adView = findViewById(R.id.iklanBenCepetSugeh);
        progressBar = findViewById(R.id.prosesBarbar);
        LinearLayout adsTop = findViewById(R.id.iklamTop);
        menuOption = findViewById(R.id.menuneNgopsen);
        // Turns off the menu's open and close animation and lets a touch outside close it. setFab
        // later fills the menu and opens it.
        menuOption.setAnimated(false);
        menuOption.setClosedOnTouchOutside(true);

        player = findViewById(R.id.playerSengMuter);
        ownerPic = findViewById(R.id.gambareDapuranmu);
        ownerNm = findViewById(R.id.ngadiminJenenge);

        arrTitle = findViewById(R.id.arancemenTitle);
        arrInfo = findViewById(R.id.arancemenInpo);

        // timeZone must exist first, because the formatter is created for that zone. Both must be
        // set before parseArr runs.
        timeZone = globalUtils.timeZone();
        formatter = globalUtils.formatter(timeZone);

        // When offline, the no-internet layout replaces the scroll content. No ads load, no
        // request is sent and arrKey is never read.
        if (!globalUtils.lagiOnline()) {
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        } else {
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.banner(adsTop, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            arrKey = getIntent().getStringExtra("arrKey");
            // This is the only call site, and it runs after arrKey is read so the request carries
            // it.
            getArrangement();
        }
    }


    /**
     * Builds the JSON body {"arrKey": arrKey} and hands it to KonekSmule with two callbacks.
     * onStart shows the spinner, and onFinish parses the reply. A JSONException from put() goes
     * straight to setError with its message.
     */
    private void getArrangement() {
        try {
            JSONObject json = new JSONObject();
            json.put("arrKey", arrKey);

            String sUrl = smuleUtils.host() + "/v2/arr";
            new KonekSmule(this, sUrl, json.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish(String data) {
                    progressBar.setVisibility(View.GONE);
                    // error starts true and is cleared only when data.arrVersion is present. A
                    // null or empty reply, a missing key, or a JSONException (which is printed,
                    // not rethrown) all end in the "invalid or not found" message. Errors raised
                    // inside parseArr are handled by parseArr itself.
                    boolean error = true;
                    try {
                        if (data != null && !data.isEmpty()) {
                            JSONObject json = new JSONObject(data);
                            if (jUtils.has(json, "data")) {
                                JSONObject jdata = json.getJSONObject("data");

                                if (jUtils.has(jdata, "arrVersion")) {
                                    error = false;
                                    JSONObject jarrVersion = jdata.getJSONObject("arrVersion");
                                    parseArr(jarrVersion);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (error) {
                        setError("Arrangement " + arrKey + " invalid or not found");
                    }
                }
            }).execute();
        } catch (JSONException e) {
            setError(e.getMessage());
        }
    }

    /**
     * Needs an "arr" object inside arrVersion, and without one shows "arr tag not found". It
     * builds infoArr one line per field that is present. It then reads the resource arrays, sets
     * the thumbnail, the menu and the player button. Any JSONException aborts the rest and shows
     * its message.
     */
    private void parseArr(JSONObject json) {
        try {
            if (jUtils.has(json, "arr")) {
                nestedScroll.setVisibility(View.VISIBLE);
                JSONObject arr = json.getJSONObject("arr");

                title = res.getString(R.string.rangerti);
                if (jUtils.has(arr, "name")) {
                    title = arr.getString("name");
                }
                String nameFile = title;
                // Makes a file-name stem from the title. The second pass alone would turn every
                // character other than a letter, digit, dot or hyphen into "_". For example, "Let
                // It Go / Live" becomes "Let_It_Go___Live".
                nameFile = nameFile.replaceAll("[|?*<\":>+\\[\\]/']", "_");
                nameFile = nameFile.replaceAll("[^a-zA-Z0-9.-]", "_");

                // Only the stem is capped at 100 characters. The full name adds "_" + id + "." +
                // ext, so it can be longer.
                if (nameFile.length() > 100) {
                    nameFile = nameFile.substring(0, 100);
                }

                toolbar.setTitle(title);
                arrTitle.setText(title);

                String infoArr = "";

                if (jUtils.has(arr, "artist")) {
                    infoArr += res.getString(R.string.artise, arr.getString("artist")) + "\n";
                }

                if (jUtils.has(arr, "createdAt")) {
                    Long createdAt = arr.getLong("createdAt");
                    // createdAt is treated as seconds and multiplied by 1000 for milliseconds, so
                    // 1500000000 becomes 1500000000000 ms, shown in timeZone.
                    DateTime datetime = new DateTime(createdAt * 1000, timeZone);
                    infoArr += "Date : " + formatter.print(datetime) + "\n";
                }

                if (jUtils.has(arr, "totalPlays")) {
                    // getString also returns numeric values as text, so a count such as 42 prints
                    // as "42".
                    infoArr += "Total Plays : " + arr.getString("totalPlays") + "\n";
                }

                if (jUtils.has(arr, "totalVotes")) {
                    infoArr += "Total Votes : " + arr.getString("totalVotes") + "\n";
                }

                // The owner views are only filled in when ownerAccountIcon exists. Otherwise they
                // keep their layout state with no click action.
                if (jUtils.has(arr, "ownerAccountIcon")) {
                    JSONObject ownerAccountIcon = arr.getJSONObject("ownerAccountIcon");

                    // With an accountId, tapping the owner picture opens PerpommeSengGawe for that
                    // account. Without one, the picture and name are hidden, though the name is
                    // still computed and added to infoArr below.
                    if (jUtils.has(ownerAccountIcon, "accountId")) {
                        final String accountId = ownerAccountIcon.getString("accountId");
                        infoArr += "Owner Id : " + accountId + "\n";

                        ownerPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!adSakti.showInterstitial()) {
                                    if (!adSakti.showInterstitial()) {
                                        Intent intent = new Intent(context, PerpommeSengGawe.class);
                                        intent.putExtra("accountId", accountId);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                    }
                                }
                            }
                        });
                    } else {
                        ownerPic.setVisibility(View.GONE);
                        ownerNm.setVisibility(View.GONE);
                    }

                    // The name is firstName, plus " " + lastName only when firstName is non-empty.
                    // handle is used only if the result is still empty. For example, an empty
                    // firstName with handle "h1" gives "h1", while no name fields at all gives an
                    // empty string.
                    String ownname = "";
                    if (jUtils.has(ownerAccountIcon, "firstName")) {
                        ownname = ownerAccountIcon.getString("firstName");
                        if (jUtils.has(ownerAccountIcon, "lastName") && !ownname.isEmpty()) {
                            ownname += " " + ownerAccountIcon.getString("lastName");
                        }
                    }

                    if (jUtils.has(ownerAccountIcon, "handle")) {
                        if (ownname.isEmpty()) {
                            ownname = ownerAccountIcon.getString("handle");
                        }
                    }

                    ownerNm.setText(ownname);
                    infoArr += "Owner Name : " + ownname + "\n";
                    // The logo drawable is both the placeholder while the picture loads and the
                    // fallback when no picture can be loaded.
                    Drawable ppArr = new GambarPektor().getDrawable(context, context.getResources(), R.drawable.ic_logo);

                    if (jUtils.has(ownerAccountIcon, "picUrl")) {
                        // Loads the picture at 72x72 and caches it on disk. If Glide throws
                        // IllegalArgumentException, the logo is shown instead.
                        try {
                            Glide.with(context)
                                    .load(ownerAccountIcon.getString("picUrl"))
                                    .override(72, 72)
                                    .placeholder(ppArr)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ownerPic);
                        } catch (IllegalArgumentException e) {
                            ownerPic.setImageDrawable(ppArr);
                        }
                    } else {
                        ownerPic.setImageDrawable(ppArr);
                    }
                }


                if (jUtils.has(json, "normResources")) {
                    JSONArray normResources = json.getJSONArray("normResources");
                    // The extension is everything after the last dot. With no dot, lastIndexOf
                    // gives -1, so the whole URL is compared. For each mp3 or m4a match, the norm
                    // fields are overwritten and another info block is appended, so the last match
                    // wins. jpg URLs set arrThumb.
                    for (int i = 0; i < normResources.length(); i++) {
                        JSONObject jNorm = normResources.getJSONObject(i);

                        String url = jNorm.getString("url");
                        String ext = url.substring(url.lastIndexOf(".") + 1);
                        if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                            normUrl = url;
                            normExt = ext;
                            String normType = jNorm.getString("contentType");
                            Long size = jNorm.getLong("size");
                            String normSize = globalUtils.readableFileSize(size);

                            normId = jNorm.getString("id");
                            normFilename = nameFile + "_" + normId + "." + normExt;

                            infoArr += "\nNorm Audio Karaoke : Available\n";
                            infoArr += "Normal Content Type : " + normType + "\n";
                            infoArr += "Normal File Size : " + normSize + "\n\n";
                        }

                        // origResources is scanned after this loop, so a jpg found there replaces
                        // one found here.
                        if (StringUtils.equalsIgnoreCase(ext, "jpg")) {
                            arrThumb = url;
                        }
                    }
                }

                if (jUtils.has(json, "origResources")) {
                    JSONArray origResources = json.getJSONArray("origResources");
                    for (int i = 0; i < origResources.length(); i++) {
                        JSONObject jOrig = origResources.getJSONObject(i);

                        // Uses the same extension rule and last-match-wins overwriting as the
                        // normResources loop.
                        String url = jOrig.getString("url");
                        String ext = url.substring(url.lastIndexOf(".") + 1);
                        if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                            origUrl = url;
                            origExt = ext;
                            String origType = jOrig.getString("contentType");
                            Long size = jOrig.getLong("size");
                            String origSize = globalUtils.readableFileSize(size);
                            origId = jOrig.getString("id");

                            infoArr += "\nOrig Audio Karaoke : Available\n";
                            infoArr += "Original Content Type : " + origType + "\n";
                            infoArr += "Original File Size : " + origSize + "\n";

                            // Same naming pattern as normFilename. For example, stem "Song" with
                            // id "9" and ext "m4a" gives "Song_9.m4a".
                            origFilename = nameFile + "_" + origId + "." + origExt;
                        }

                        if (StringUtils.equalsIgnoreCase(ext, "jpg")) {
                            arrThumb = url;
                        }
                    }
                }

                arrInfo.setText(infoArr);

                // Without a jpg resource, the app bar stays collapsed with its title disabled.
                if (!arrThumb.isEmpty()) {
                    setUpThumb();
                }

                // The menu is shown whenever "arr" exists, even with no audio. In that case the
                // dialogs receive null URLs.
                setFab();

                // The player button appears only if at least one audio URL was found.
                if (normUrl != null || origUrl != null) {
                    player.setVisibility(View.VISIBLE);
                    player.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!adSakti.showInterstitial()) {
                                setDefaultPlay();
                            }
                        }
                    });
                }
            } else {
                setError("Arrangement arr tag not found");
            }
        } catch (JSONException e) {
            setError(e.getMessage());
        }
    }

    /**
     * Adds two mini buttons that open DalogMenuPerpomme with identical arguments, except for the
     * int: 0 for the download button and 1 for the play button. The dialog reads the norm and orig
     * fields when the button is clicked, not when it is created. Buttons are added on every call,
     * and parseArr calls this once per response.
     */
    private void setFab() {
        menuOption.setVisibility(View.VISIBLE);
        com.github.clans.fab.FloatingActionButton fabDl = new com.github.clans.fab.FloatingActionButton(this);
        Drawable dlIcon = new GambarPektor().getDrawable(this, res, R.drawable.ic_download);
        fabDl.setImageDrawable(dlIcon);
        fabDl.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
        fabDl.setColorNormal(ContextCompat.getColor(this, R.color.warnaUtama));
        fabDl.setLabelText(res.getString(R.string.donloten));
        fabDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adSakti.showInterstitial()) {
                    menuOption.close(true);
                    DalogMenuPerpomme menuPerform = new DalogMenuPerpomme(context, "", res, title,
                            null, 0, null, arrKey, arrThumb, null, null, null, null, null, null,
                            normId, normUrl, normFilename, normExt, origId, origUrl, origFilename,
                            origExt, downloadDB, fileUtils, globalUtils, preferences, dlUtils, adSakti);
                    menuPerform.show();
                }
            }
        });
        menuOption.addMenuButton(fabDl);

        com.github.clans.fab.FloatingActionButton fabPlay = new com.github.clans.fab.FloatingActionButton(this);
        Drawable playIcon = new GambarPektor().getDrawable(this, res, R.drawable.ic_play_circle_outline_white_24dp);
        fabPlay.setImageDrawable(playIcon);
        fabPlay.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
        fabPlay.setColorNormal(ContextCompat.getColor(this, R.color.warnaUtama));
        fabPlay.setLabelText(res.getString(R.string.nek_mbok_klik_muter));
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adSakti.showInterstitial()) {
                    menuOption.close(true);
                    DalogMenuPerpomme menuPerform = new DalogMenuPerpomme(context, "", res, title,
                            null, 1, null, arrKey, arrThumb, null, null, null, null, null, null,
                            normId, normUrl, normFilename, normExt, origId, origUrl, origFilename,
                            origExt, downloadDB, fileUtils, globalUtils, preferences, dlUtils, adSakti);
                    menuPerform.show();
                }
            }
        });
        menuOption.addMenuButton(fabPlay);
        // Opens the menu right away with animation so both options are visible.
        menuOption.open(true);
    }

    /**
     * Picks a source in this priority order: a finished download of the norm file, then of the
     * orig file, then the remote norm URL, then the remote orig URL. If all of these are null, it
     * shows a toast instead of starting the player.
     */
    private void setDefaultPlay() {
        String dataPlay = null;
        if (normId != null && downloadDB.exists(normId)) {
            HashMap<String, String> datadb = downloadDB.data(normId);
            String dataname = datadb.get("fileName");
            long datasize = Long.parseLong(datadb.get("size"));
            String datastate = datadb.get("state");
            String datasavePath = datadb.get("savePath");
            boolean dataisUri = datadb.get("isUri").equals("1");

            if (StringUtils.equals(datastate, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                if (dataisUri) {
                    DocumentFile documentFile = fileUtils.getDocumentFile(datasavePath);
                    if (fileUtils.exists(documentFile, dataname)) {
                        if (fileUtils.size(documentFile, dataname) == datasize) {
                            Uri uri = fileUtils.getRealUri(documentFile, dataname);
                            dataPlay = uri.toString();
                        }
                    }
                } else {
                    dataPlay = "file://" + datasavePath + "/" + dataname;
                }
            }
        }

        // The orig record is tried only when the norm record gave no playable source.
        if (dataPlay == null && origId != null && downloadDB.exists(origId)) {
            HashMap<String, String> datadb = downloadDB.data(origId);
            String dataname = datadb.get("fileName");
            long datasize = Long.parseLong(datadb.get("size"));
            String datastate = datadb.get("state");
            String datasavePath = datadb.get("savePath");
            boolean dataisUri = datadb.get("isUri").equals("1");

            if (StringUtils.equals(datastate, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                if (dataisUri) {
                    DocumentFile documentFile = fileUtils.getDocumentFile(datasavePath);
                    if (fileUtils.exists(documentFile, dataname)) {
                        if (fileUtils.size(documentFile, dataname) == datasize) {
                            Uri uri = fileUtils.getRealUri(documentFile, dataname);
                            dataPlay = uri.toString();
                        }
                    }
                } else {
                    dataPlay = "file://" + datasavePath + "/" + dataname;
                }
            }
        }

        // Falls back to streaming from the remote URL when no finished local copy was found.
        if (dataPlay == null && normUrl != null) {
            dataPlay = normUrl;
        }

        if (dataPlay == null && origUrl != null) {
            dataPlay = origUrl;
        }

        // PlayereMusik receives the chosen source, the thumbnail URL and the title. arrThumb may
        // be "".
        if (dataPlay != null) {
            Intent intent = new Intent(context, PlayereMusik.class);
            intent.putExtra("dataUrl", dataPlay);
            intent.putExtra("dataThumb", arrThumb);
            intent.putExtra("dataTitle", title);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            Toast.makeText(this, "Data audio null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads arrThumb as a Bitmap. Both listener methods return false, so Glide keeps its normal
     * handling and the SimpleTarget still gets the bitmap, which it passes to setThumb. A load
     * failure only skips setThumb. An IllegalArgumentException thrown while setting up the request
     * is printed.
     */
    private void setUpThumb() {
        try {
            Glide.with(this)
                    .load(arrThumb)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setThumb(resource);
                        }
                    });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * On KitKat and later, the bitmap is shown as it is; on older versions it first goes through
     * thumbUtils.matchWidth. In both cases the collapsing title is enabled and the bar is expanded
     * with animation. The palette is always computed from the unscaled bitmap.
     */
    private void setThumb(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            thumb.setImageBitmap(bitmap);
            collapsingToolbarLayout.setTitleEnabled(true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width <= height) {
                // Only portrait or square images (width <= height) get the offset adjustment.
                // post() queues it to run after the current work, which includes the setExpanded
                // call below.
                appbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbUtils.setAppBarOffset(coordinatorLayout, appbarLayout);
                    }
                });
            }
            appbarLayout.setExpanded(true, true);
        } else {
            Bitmap newbitmap = thumbUtils.matchWidth(bitmap);
            thumb.setImageBitmap(newbitmap);
            collapsingToolbarLayout.setTitleEnabled(true);
            int width = newbitmap.getWidth();
            int height = newbitmap.getHeight();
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

        // The title is passed along with the bar layouts, so the palette step can style the
        // collapsing title.
        thumbUtils.setPalette(bitmap, appbarLayout, collapsingToolbarLayout, title);
    }

    /**
     * Hides the details and shows the error layout with the message. It does not touch the
     * progress bar, which onFinish has already hidden.
     */
    private void setError(String msg) {
        nestedScroll.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        errorInfo.setText(msg);
    }

    /**
     * Up navigation finishes the screen only when no interstitial is shown. Either way it returns
     * true; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!adSakti.showInterstitial()) {
                    finish();
                }
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    protected void onDestroy() {
        // adSakti is torn down before the superclass's own destroy work runs.
        adSakti.destroy();
        super.onDestroy();
    }

    /**
     * The superclass back handling is bypassed: the screen finishes directly, unless an
     * interstitial is shown, in which case it stays open.
     */
    @Override
    public void onBackPressed() {
        if (!adSakti.showInterstitial()) {
            finish();
        }
    }
}
