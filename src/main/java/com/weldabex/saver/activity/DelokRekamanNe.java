/*
 * Shows the details of one recording named by the "performanceKey" intent extra, and offers
 * playback, downloads and a Facebook upload for it. onCreate wires the views and helpers and, only
 * when online, calls getPerform, which posts the key to the performance endpoint; parseJson then
 * fills the header image, the info text, the arrangement card and a set of URL, id and filename
 * fields. The player button, the floating menu built by setFab and uploadFacebook read those
 * fields later, so they are only meaningful after a successful parse. Failures go through reload,
 * a retry dialog that calls getPerform again, and setError, which swaps the content for an error
 * panel. Most navigation actions first try an interstitial through adSakti and go ahead only when
 * showInterstitial returns false.
 */
package com.weldabex.saver.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DalogMenuPerpomme;
import com.weldabex.saver.core.DonlotCore;
import com.weldabex.saver.core.DonlotProsese;
import com.weldabex.saver.core.FileUtils;
import com.weldabex.saver.core.GambarCilikCore;
import com.weldabex.saver.core.GambarPektor;
import com.weldabex.saver.core.JCore;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KlipbortCore;
import com.weldabex.saver.core.KonekSmule;
import com.weldabex.saver.core.NgadapterDaftarSong;
import com.weldabex.saver.core.NyimpenDonlotDBase;
import com.weldabex.saver.core.PacebukLib;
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

/**
 * adSakti, used for banners, interstitials and passed to adapters and dialogs, is inherited from
 * Menu and not declared here.
 */
public class DelokRekamanNe extends Menu{
    private FloatingActionMenu menuOption;
    private FloatingActionButton player;
    private Context context;
    private Resources res;
    private PacebukLib fbUtils;
    private ImageView thumb;
    private AppBarLayout appbarLayout;
    private Toolbar toolbar;
    private GambarCilikCore thumbUtils;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Both start empty: setUpThumb runs only when coverUrl is non-empty after parsing, and title
     * feeds the toolbar, the info text and, after sanitising, every download filename.
     */
    private String coverUrl = "",title = "";
    private NyimpenDonlotDBase downloadDB;
    private CallbackManager callbackManager;
    private KlipbortCore clipboardUtils;
    /**
     * Stays false when the response has no "video" key; it picks the video or music player in
     * setDefaultPlayer and decides whether setFab adds the Facebook share button.
     */
    private boolean isVideo = false;
    private SmuleCore smuleUtils;
    private KabehCore globalUtils;
    private String performanceKey;
    private LinearLayout layoutError;
    private NestedScrollView nestedScroll;
    private CircularProgressBar progressBar;
    private TextView msg;
    private RecyclerView recyclerViewRecentTracks;
    private TextView performInfo;
    private Button joincount;
    private CardView cardViewArrInfo;
    private TextView arrInfo;
    private Button viewArr;
    /**
     * Left empty when the arrangement has no "key", and passed to the menu dialog and the download
     * record either way.
     */
    private String arrKey = "";
    private FileUtils fileUtils;
    private AturanPinter preferences;
    private DonlotCore dlUtils;
    private JCore jUtils;
    private TextView errorInfo;
    /**
     * These stay null unless parseJson finds "videoRenderedMp4Url" or "shortTermRenderedUrl"; the
     * player button is only shown when at least one URL is set, and setDefaultPlayer checks each
     * for null.
     */
    private String videoRenderedMp4Url,shortTermRenderedUrl,videoId,audioId,videoFilename,audioFilename;
    /**
     * Filled from the arrangement's resource arrays; when several mp3 or m4a entries exist, the
     * last one in the array overwrites the earlier ones.
     */
    private String normUrl,normFilename,normExt,normId;
    private String origUrl,origFilename,origExt,origId;
    /**
     * Takes the URL of the last jpg resource seen, and the original resources are scanned after
     * the normal ones, so an original jpg wins.
     */
    private String arrThumb;
    private DateTimeZone timeZone;
    private DateTimeFormatter formatter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_delok_perpom);
        context = this;
        res = getResources();
        toolbar = findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.infone_performmu));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        globalUtils = new KabehCore(this);
        callbackManager = CallbackManager.Factory.create();
        smuleUtils = new SmuleCore(this);
        jUtils = new JCore();
        thumbUtils = new GambarCilikCore(this);
        clipboardUtils = new KlipbortCore(this);
        downloadDB = new NyimpenDonlotDBase(this);
        fileUtils = new FileUtils(this);
        preferences = new AturanPinter(this);
        dlUtils = new DonlotCore(this);
        fbUtils = new PacebukLib(this,globalUtils,fileUtils);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appbarLayout = findViewById(R.id.layotBarAppne);
        // Kept collapsed without animation until a cover bitmap arrives; setThumb expands it once
        // the image is set.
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
        msg = findViewById(R.id.pesan);
        LinearLayout adsTop = findViewById(R.id.iklamTop);
        recyclerViewRecentTracks = findViewById(R.id.muterViewRecentTracks);
        // Recent tracks scroll sideways, newest order as given by the response since the layout is
        // not reversed.
        LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        recyclerViewRecentTracks.setLayoutManager(linear);
        performInfo = findViewById(R.id.performInfo);
        cardViewArrInfo  = findViewById(R.id.delokKartuInfone);
        arrInfo = findViewById(R.id.arancemenInpo);
        joincount = findViewById(R.id.joincount);
        menuOption = findViewById(R.id.menuneNgopsen);
        menuOption.setAnimated(false);
        menuOption.setClosedOnTouchOutside(true);
        player = findViewById(R.id.playerSengMuter);

        viewArr = findViewById(R.id.deokArancemen);
        // The zone and formatter are kept for parseJson, which prints both the performance and
        // arrangement "createdAt" values with them.
        timeZone = globalUtils.timeZone();
        formatter = globalUtils.formatter(timeZone);
        // With no connection only the no-internet panel is shown and no request is made, so
        // performanceKey stays null and none of the action buttons appear.
        if(!globalUtils.lagiOnline()){
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        }else{
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.banner(adsTop, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();
            // The key must come from the launching intent; getPerform sends it as is, and a
            // missing extra leaves a null key in the request body.
            performanceKey = getIntent().getStringExtra("performanceKey");
            getPerform();
        }
    }
    private void getPerform(){
        // Hides the error panel from an earlier failed attempt, since reload's retry button calls
        // this method again.
        layoutError.setVisibility(View.GONE);
        JSONObject json = new JSONObject();
        try {
            // The request body is the single-field object {"performanceKey": key}; the outer catch
            // only covers building this object.
            json.put("performanceKey", performanceKey);
            String sUrl = smuleUtils.host() + "/v2/performance";
            // KonekSmule posts the body to host plus "/v2/performance" and calls onStart before
            // the request and onFinish with the raw response text after it.
            new KonekSmule(context, sUrl, json.toString(), new KonekSmule.Response() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(String data) {
                progressBar.setVisibility(View.GONE);
                    // Stays true unless the response parses and holds both "data" and
                    // "data.performance"; an empty body, bad JSON or a missing key all lead to the
                    // same failure message.
                    boolean error = true;
                    if(data != null && !data.isEmpty()){
                        try {
                            JSONObject json = new JSONObject(data);
                            if(jUtils.has(json,"data")){
                                JSONObject jdata = json.getJSONObject("data");
                                if(jUtils.has(jdata, "performance")){
                                    error = false;
                                    parseJson(jdata.getJSONObject("performance"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failure shows both the retry dialog and the error panel, so closing the
                    // dialog still leaves the error visible.
                    if (error){
                        reload(res.getString(R.string.jupuk_data_gagal,performanceKey));
                        setError(res.getString(R.string.jupuk_data_gagal,performanceKey));
                    }
                }
            }).execute();

        } catch (JSONException e) {
            reload(e.getMessage());
        }
    }
    private void parseJson(JSONObject json){
        try{
            nestedScroll.setVisibility(View.VISIBLE);
            title = json.getString("title");
            // Builds a file-name base from the title; for example "My Song: Live?" becomes "My
            // Song_ Live_" after the first pass and "My_Song__Live_" after the second, which turns
            // every remaining non-alphanumeric character other than dot and hyphen into an
            // underscore.
            String nameFile = title.replaceAll("[|?*<\":>+\\[\\]/']", "_");
            nameFile = nameFile.replaceAll("[^a-zA-Z0-9.-]", "_");
            // Caps the base at 100 characters before suffixes like "_" + id + ".m4a" are appended.
            if(nameFile.length() > 100){
                nameFile = nameFile.substring(0,100);
            }
            toolbar.setTitle(title);
            // getString throws when "coverUrl" is absent, which ends parsing in the catch at the
            // bottom and shows the load-failure dialog and panel.
            coverUrl = json.getString("coverUrl");
            if(!coverUrl.isEmpty()){
                setUpThumb();
            }
            if(jUtils.has(json, "childCount")){
                // The join button only appears for a positive count; for example 3 gives the label
                // "3 Joined" and a tap opens the joins screen with the title and key.
                final int childCount = json.getInt("childCount");
                if(childCount > 0){
                    joincount.setVisibility(View.VISIBLE);
                    joincount.setText(childCount+" Joined");
                    joincount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!adSakti.showInterstitial()){
                                Intent intent = new Intent(context, PerpomeCahCilik.class);
                                intent.putExtra("title",title);
                                intent.putExtra("performanceKey",performanceKey);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        }
                    });
                }
            }
            if(jUtils.has(json, "message")){
                msg.setText(json.getString("message"));
            }
            // The adapter gets the raw array and adSakti, so each list item can use the same ad
            // gate as this screen.
            if(jUtils.has(json, "recentTracks")){
                JSONArray recentTracks = json.getJSONArray("recentTracks");
                NgadapterDaftarSong adapter = new NgadapterDaftarSong(this,recentTracks,adSakti);
                recyclerViewRecentTracks.setAdapter(adapter);
            }

            // The info text is built line by line and each optional field is added only when its
            // key is present.
            String infoPerform = "Title : "+title+"\n";
            if(jUtils.has(json, "artist")){
                infoPerform += "Artist : "+json.getString("artist")+"\n";
            }
            if(jUtils.has(json, "createdAt")){
                // The value is treated as seconds and turned into milliseconds for DateTime; for
                // example 1500000000 becomes 1500000000000 before being printed in the stored time
                // zone.
                Long createdAt = json.getLong("createdAt");
                DateTime datetime = new DateTime(createdAt * 1000,timeZone);
                infoPerform += "Date : "+formatter.print(datetime)+"\n";
            }
            infoPerform += "Performance id : "+performanceKey+"\n";
            if(jUtils.has(json, "ensembleType")){
                infoPerform += "Ensemble Type : "+json.getString("ensembleType")+"\n";
            }
            if(jUtils.has(json, "totalListens")){
                infoPerform += "Total Listens : "+json.getString("totalListens")+"\n";
            }
            if(jUtils.has(json, "totalLoves")){
                infoPerform += "Total Loves: "+json.getString("totalLoves")+"\n";
            }
            if(jUtils.has(json, "video")){
                isVideo = json.getBoolean("video");
            }
            // When "video" is missing the type line still reads as an audio recording, because
            // isVideo keeps its false default.
            infoPerform += "Perform Type: "+((isVideo) ? res.getString(R.string.rekaman_pidio) : res.getString(R.string.rekaman_suoro))+"\n";
            // The duration line is added only for video recordings that report "videoLength",
            // formatted by globalUtils.getDate with the "mm:ss" pattern.
            if(isVideo && jUtils.has(json, "videoLength")){
                String vidLength = globalUtils.getDate(json.getInt("videoLength"), "mm:ss");
                infoPerform += "Video Duration : "+vidLength+"\n";
            }
            performInfo.setText(infoPerform);
            // Inside this block "arr" and "ownerAccountIcon" are read with getJSONObject, so if
            // either is missing a JSONException ends the whole parse through the catch at the
            // bottom.
            if(jUtils.has(json, "arrVersion")){
                cardViewArrInfo.setVisibility(View.VISIBLE);
                JSONObject arrVersion = json.getJSONObject("arrVersion");
                JSONObject arr = arrVersion.getJSONObject("arr");
                JSONObject ownerAccountIcon = arr.getJSONObject("ownerAccountIcon");
                if(jUtils.has(arr, "key")){
                    arrKey = arr.getString("key");
                    // The click handler reads arrKey when tapped, so it always opens the
                    // arrangement screen with the key stored here.
                    viewArr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!adSakti.showInterstitial()){
                                Intent intent = new Intent(context, DelokAransemen.class);
                                intent.putExtra("arrKey",arrKey);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        }
                    });
                }
                String infoArr = "";
                if(jUtils.has(arr, "name")){
                    infoArr += "Title : "+arr.getString("name")+"\n";
                }
                if(jUtils.has(arr, "artist")){
                    infoArr += "Artis : "+arr.getString("artist")+"\n";
                }
                if(jUtils.has(arr, "createdAt")){
                    DateTime datetimearr = new DateTime(arr.getLong("createdAt") * 1000,timeZone);
                    infoArr += "Date : "+formatter.print(datetimearr)+"\n";
                }
                if(jUtils.has(ownerAccountIcon, "handle")){
                    infoArr += "Owner Name : "+ownerAccountIcon.getString("handle")+"\n";
                }
                if(jUtils.has(ownerAccountIcon, "accountId")){
                    infoArr += "Owner Id : "+ownerAccountIcon.getString("accountId")+"\n";
                }
                if(jUtils.has(arr, "totalPlays")){
                    infoArr += "Total Plays : "+arr.getString("totalPlays")+"\n";
                }
                if(jUtils.has(arr, "totalVotes")){
                    infoArr += "Total Votes : "+arr.getString("totalVotes")+"\n";
                }
                // The blank line separates the arrangement summary from the resource details that
                // follow.
                infoArr+="\n";
                if(jUtils.has(arrVersion,"normResources")){
                    JSONArray normResources = arrVersion.getJSONArray("normResources");
                    for(int i = 0; i < normResources.length(); i++){
                        JSONObject jNorm = normResources.getJSONObject(i);
                        String url = jNorm.getString("url");
                        // The extension is everything after the last dot; for example
                        // ".../track.m4a" gives "m4a", and a URL with no dot gives back the whole
                        // URL since lastIndexOf returns -1.
                        String ext = url.substring(url.lastIndexOf(".") + 1);
                        // Matching ignores case, so "MP3" and "m4a" both qualify; each match
                        // rewrites the normal-audio fields and appends another block of info
                        // lines.
                        if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                            normUrl = url;
                            normExt = ext;
                            String normType = jNorm.getString("contentType");
                            Long size = jNorm.getLong("size");
                            String normSize = globalUtils.readableFileSize(size);
                            normId = jNorm.getString("id");
                            // For example a base "My_Song", id "42" and extension "m4a" give
                            // "My_Song_42.m4a".
                            normFilename = nameFile + "_" + normId + "." + normExt;
                            infoArr += "Normal Audio Karaoke : Available\n";
                            infoArr += "Normal Content Type : " + normType + "\n";
                            infoArr += "Normal File Size : " + normSize + "\n\n";
                        }
                        // A jpg resource is kept as the arrangement thumbnail rather than treated
                        // as audio.
                        if (StringUtils.equalsIgnoreCase(ext, "jpg")) {
                            arrThumb = url;
                        }
                    }
                }
                if(jUtils.has(arrVersion,"origResources")){
                    JSONArray origResources = arrVersion.getJSONArray("origResources");
                    // Mirrors the normal-resources loop for the original audio, with the same
                    // last-match-wins rule for the orig fields.
                    for(int i = 0; i < origResources.length(); i++){
                        JSONObject jOrig = origResources.getJSONObject(i);
                        String url = jOrig.getString("url");
                        String ext = url.substring(url.lastIndexOf(".") + 1);
                        if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                            origUrl = url;
                            origExt = ext;
                            String origType = jOrig.getString("contentType");
                            Long size = jOrig.getLong("size");
                            String origSize = globalUtils.readableFileSize(size);
                            origId = jOrig.getString("id");
                            infoArr += "Original Audio Karaoke : Available\n";
                            infoArr += "Original Content Type : " + origType + "\n";
                            infoArr += "Original File Size : " + origSize + "\n";
                            origFilename = nameFile + "_" + origId + "." + origExt;
                        }
                        if (StringUtils.equalsIgnoreCase(ext, "jpg")) {
                            arrThumb = url;
                        }
                    }
                }
                arrInfo.setText(infoArr);
            }
            // The video file is named from the title base and the performance key, and its
            // download id is the key plus "_video", so one performance maps to one video record.
            if(jUtils.has(json,"videoRenderedMp4Url")){
                videoRenderedMp4Url = json.getString("videoRenderedMp4Url");
                videoFilename = nameFile+"_"+performanceKey+".mp4";
                videoId = performanceKey+"_video";
            }


            // The rendered audio is always saved with an ".mp3" name and the id key plus "_audio",
            // whatever the URL's own extension is.
            if(jUtils.has(json, "shortTermRenderedUrl")){
                shortTermRenderedUrl = json.getString("shortTermRenderedUrl");
                audioFilename = nameFile+"_"+performanceKey+".mp3";
                audioId = performanceKey+"_audio";
            }

            // The play button appears only when a rendered video or audio URL was found; the click
            // goes through the interstitial gate before choosing a source.
            if(videoRenderedMp4Url != null || shortTermRenderedUrl != null){
                player.setVisibility(View.VISIBLE);
                player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!adSakti.showInterstitial()){
                            setDefaultPlayer();
                        }
                    }
                });
            }
            // The floating menu and the rating prompt are only set up after the whole response
            // parsed without a JSONException.
            setFab();
            rateDialog();
        } catch (JSONException e) {
            reload(res.getString(R.string.jupuk_data_gagal, performanceKey));
            setError(res.getString(R.string.jupuk_data_gagal,performanceKey));
        }
    }
    /**
     * Picks a source to play: a finished local download of the matching type when it can be found,
     * otherwise the remote rendered URL; if neither exists nothing is started.
     */
    private void setDefaultPlayer(){
        String dataPlay = null;
        if(isVideo){
            // videoId is null when no video URL was parsed, which skips the database lookup.
            if(videoId != null && downloadDB.exists(videoId)) {
                HashMap<String, String> datadb = downloadDB.data(videoId);
                String dataname = datadb.get("fileName");
                long datasize = Long.parseLong(datadb.get("size"));
                String datastate = datadb.get("state");
                String datasavePath = datadb.get("savePath");
                // The record's "isUri" flag is "1" when the file was saved through a document tree
                // URI rather than a plain path.
                boolean dataisUri = datadb.get("isUri").equals("1");
                // Only a finished download is used; any other state falls through to the streaming
                // URL.
                if (StringUtils.equals(datastate, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                    if (dataisUri) {
                        DocumentFile documentFile = fileUtils.getDocumentFile(datasavePath);
                        // The stored file must exist and match the recorded size before it is
                        // played; otherwise dataPlay stays null and the remote URL is used.
                        if (fileUtils.exists(documentFile, dataname) && fileUtils.size(documentFile, videoFilename) == datasize) {
                        Uri uri = fileUtils.getRealUri(documentFile, dataname);
                        dataPlay = uri.toString();
                        }
                    }else{
                        dataPlay = "file://" + datasavePath + "/" + dataname;
                    }
                }
            }
            // The remote URL is only a fallback, so a finished local copy always takes priority.
            if(videoRenderedMp4Url != null && dataPlay == null){
                dataPlay = videoRenderedMp4Url;
            }
            if(dataPlay != null){
                Intent intent = new Intent(context, PlayereVideo.class);
                intent.putExtra("dataUrl",dataPlay);
                intent.putExtra("dataThumb", coverUrl);
                intent.putExtra("dataTitle", title);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        }else{
            // The audio branch runs whenever isVideo is false and repeats the video checks against
            // audioId and audioFilename.
            if(audioId != null && downloadDB.exists(audioId)) {
                HashMap<String, String> datadb = downloadDB.data(audioId);
                String dataname = datadb.get("fileName");
                long datasize = Long.parseLong(datadb.get("size"));
                String datastate = datadb.get("state");
                String datasavePath = datadb.get("savePath");
                boolean dataisUri = datadb.get("isUri").equals("1");
                if (StringUtils.equals(datastate, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                    if (dataisUri) {
                        DocumentFile documentFile = fileUtils.getDocumentFile(datasavePath);
                        if (fileUtils.exists(documentFile, dataname) && fileUtils.size(documentFile, audioFilename) == datasize) {
                            Uri uri = fileUtils.getRealUri(documentFile, dataname);
                            dataPlay = uri.toString();
                        }
                    }else{
                        dataPlay = "file://" + datasavePath + "/" + dataname;
                    }
                }
            }
            if(dataPlay == null && shortTermRenderedUrl != null){
                dataPlay = shortTermRenderedUrl;
            }
            // The music player gets the same three extras as the video player: source, cover URL
            // and title.
            if(dataPlay != null){
                Intent intent = new Intent(context, PlayereMusik.class);
                intent.putExtra("dataUrl",dataPlay);
                intent.putExtra("dataThumb", coverUrl);
                intent.putExtra("dataTitle", title);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        }
    }
    /**
     * Adds buttons to the menu rather than replacing them, then opens it; it runs once per
     * successful parseJson.
     */
    private void setFab(){
        menuOption.setVisibility(View.VISIBLE);
        if(isVideo){
            // The clipboard is cleared and given the title labelled "paste for FB", so the title
            // is ready to paste when the upload screen opens.
            clipboardUtils.remove();
            clipboardUtils.add("paste for FB",title);
            com.github.clans.fab.FloatingActionButton fabshare = new com.github.clans.fab.FloatingActionButton(this);
            Drawable fbIcon = new GambarPektor().getDrawable(this,res,R.drawable.ic_facebook);
            fabshare.setImageDrawable(fbIcon);
            fabshare.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
            fabshare.setColorNormal(ContextCompat.getColor(this,R.color.warnaUtama));
            fabshare.setLabelText(res.getString(R.string.nek_mbok_klik_upload_nang_fb));
            fabshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!adSakti.showInterstitial()){
                        menuOption.close(true);
                        uploadFacebook();
                    }
                }
            });
            menuOption.addMenuButton(fabshare);
        }
        com.github.clans.fab.FloatingActionButton fabDl = new com.github.clans.fab.FloatingActionButton(this);
        Drawable dlIcon = new GambarPektor().getDrawable(this,res,R.drawable.ic_download);
        fabDl.setImageDrawable(dlIcon);
        fabDl.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
        fabDl.setColorNormal(ContextCompat.getColor(this,R.color.warnaUtama));
        fabDl.setLabelText(res.getString(R.string.donloten));
        fabDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!adSakti.showInterstitial()){
                    menuOption.close(true);
                    // The download and play buttons build the same dialog from the fields
                    // parseJson filled in; the only difference is the mode argument, 0 here and 1
                    // for the play button.
                    DalogMenuPerpomme menuPerform = new DalogMenuPerpomme(context, performanceKey, res, title, coverUrl, 0,fbUtils,
                    arrKey,arrThumb,videoId,videoRenderedMp4Url,videoFilename,audioId,shortTermRenderedUrl,audioFilename,
                    normId,normUrl,normFilename,normExt,origId,origUrl,origFilename,origExt, downloadDB, fileUtils, globalUtils,
                    preferences, dlUtils, adSakti);
                    menuPerform.show();

                }
            }
        });
        menuOption.addMenuButton(fabDl);

        com.github.clans.fab.FloatingActionButton fabPlay = new com.github.clans.fab.FloatingActionButton(this);
        Drawable playIcon = new GambarPektor().getDrawable(this,res,R.drawable.ic_play_circle_outline_white_24dp);
        fabPlay.setImageDrawable(playIcon);
        fabPlay.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
        fabPlay.setColorNormal(ContextCompat.getColor(this,R.color.warnaUtama));
        fabPlay.setLabelText(res.getString(R.string.nek_mbok_klik_muter));
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!adSakti.showInterstitial()){
                    menuOption.close(true);
                    DalogMenuPerpomme menuPerform = new DalogMenuPerpomme(context, performanceKey, res, title, coverUrl, 1,fbUtils,
                    arrKey,arrThumb,videoId,videoRenderedMp4Url,videoFilename,audioId,shortTermRenderedUrl,audioFilename,
                    normId,normUrl,normFilename,normExt,origId,origUrl,origFilename,origExt, downloadDB, fileUtils, globalUtils,
                    preferences, dlUtils, adSakti);
                    menuPerform.show();
                }
            }
        });
        menuOption.addMenuButton(fabPlay);
        // Opens the menu with animation right away, so the options are visible as soon as the data
        // has loaded.
        menuOption.open(true);
    }
    /**
     * Reuses or recreates the download record for the video before uploading it; a new download
     * shows a non-cancelable progress dialog, while an existing record goes straight to
     * fbUtils.uploadVideo with its saved location.
     */
    private void uploadFacebook() {
        boolean dwlExists = false;
        if (downloadDB.exists(videoId)) {
            String state = downloadDB.state(videoId);
            // A record with no state, or one that failed or was stopped, is deleted so a fresh
            // download can start under the same id.
            if(state == null || state.isEmpty()){
                downloadDB.delete(videoId);
            }else if(StringUtils.equals(state,TukangDandaniDonlot.DOWNLOAD_FAILED) || StringUtils.equals(state,TukangDandaniDonlot.DOWNLOAD_STOP)){
                downloadDB.delete(videoId);
            }else if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                    dwlExists = true;
            }else{
                dwlExists = true;
            }
        }
        if(!dwlExists){
            // The new record starts at size 0 with type "video/mp4" and stores both the save path
            // and the tree URI from preferences, plus the performance and arrangement keys.
            downloadDB.add(videoId,videoFilename,videoRenderedMp4Url,preferences.getSavePath(),preferences.getTreeUri(),0L,coverUrl,"video/mp4",performanceKey,arrKey);
            // The download service is started only when dlUtils.validator accepts the id; the
            // progress dialog is shown either way.
            if(dlUtils.validator(videoId)){
                Intent intent = new Intent(this,TukangDandaniDonlot.class);
                intent.setAction(TukangDandaniDonlot.DOWNLOAD_START);
                intent.putExtra("fileID",videoId);
                context.startService(intent);
            }
            DonlotProsese dlProgress = new DonlotProsese(this,videoId,downloadDB,globalUtils,fileUtils,fbUtils,true,true);
            dlProgress.setCancelable(false);
            dlProgress.show();
        }else{
            // The upload uses the saved folder, file name and "isUri" flag from the record, so it
            // works for both plain-path and document-tree downloads.
            HashMap<String,String> map = downloadDB.data(videoId);
            String fileName = map.get("fileName");
            String savePath = map.get("savePath");
            boolean isUri = map.get("isUri").equals("1");
            fbUtils.uploadVideo(savePath,fileName,isUri);
        }
    }

    private void setUpThumb(){
        try{
            // The listener returns false in both callbacks, so Glide carries on with its normal
            // handling and the SimpleTarget still receives the bitmap.
            Glide.with(this).load(coverUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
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
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }
    private void setThumb(final Bitmap bitmap){
        // On KitKat and newer the bitmap is used as delivered; older versions first get a copy
        // resized by thumbUtils.matchWidth.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            thumb.setImageBitmap(bitmap);
            collapsingToolbarLayout.setTitleEnabled(true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Portrait or square images get an app bar offset, posted so it runs after the pending
            // layout pass has sized the views.
            if(width <= height){
                appbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbUtils.setAppBarOffset(coordinatorLayout,appbarLayout);
                    }
                });
            }
            // Expands the header with animation, undoing the collapse set in onCreate now that an
            // image is present.
            appbarLayout.setExpanded(true, true);
        }else{
            Bitmap newbitmap = thumbUtils.matchWidth(bitmap);
            thumb.setImageBitmap(newbitmap);
            collapsingToolbarLayout.setTitleEnabled(true);

            int width = newbitmap.getWidth();
            int height = newbitmap.getHeight();
            if(width <= height){
                appbarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbUtils.setAppBarOffset(coordinatorLayout,appbarLayout);
                    }
                });
            }
            appbarLayout.setExpanded(true, true);
        }
        // The palette is taken from the bitmap as received, not from the resized copy used on
        // older versions.
        thumbUtils.setPalette(bitmap,appbarLayout,collapsingToolbarLayout,title);

    }
    private void rateDialog(){
        // The prompt appears only while rating is still enabled and the configured wait has passed
        // since the last stored time.
        if(preferences.getRateShow()){
            Long timeNow = System.currentTimeMillis();
            Long timeLimit = preferences.getRateTime();
            int rateTime = res.getInteger(R.integer.rate_time);
            // The wait is added to the stored time and compared with the current millisecond
            // clock; for example a stored 1000 with a wait of 500 shows the dialog once the clock
            // passes 1500.
            if(timeNow > (timeLimit + rateTime)){
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
                builder.setMessage(res.getString(R.string.ratingen));
                builder.setPositiveButton(res.getString(R.string.bintang_limo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Choosing to rate turns the prompt off for good before opening the store
                        // page.
                        preferences.updateRateShow(false);
                        try {
                            // The market scheme opens the store app; when no activity handles it,
                            // the https store page is opened in a browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });

                // Closing only dismisses the dialog and leaves rating enabled, so the prompt comes
                // back after another interval.
                builder.setNeutralButton(res.getString(R.string.tutop), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                if(!isFinishing()){
                    alert.show();
                }
                // The time is refreshed even when the dialog was skipped because the activity was
                // finishing, which restarts the wait in both cases.
                preferences.updateRateTime();
            }

        }
    }
    /**
     * Replaces the content with the error panel and message; a later successful parseJson makes
     * the content visible again.
     */
    private void setError(final String msg){
        nestedScroll.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        errorInfo.setText(msg);
    }
    /**
     * Hides the spinner and offers a retry; getPerform hides the error panel and shows the spinner
     * again on the next attempt.
     */
    private void reload(String msg){
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
        builder.setMessage(msg);
        builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                getPerform();
            }
        });

        builder.setNeutralButton(res.getString(R.string.tutop), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The dialog is shown only while the activity is not finishing, since a dialog cannot be
        // shown from a closing activity's window.
        if(!isFinishing()){
            alert.show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Facebook callback manager after the default handling.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like back: it may show an interstitial first and only
            // finishes when none was shown.
            case android.R.id.home:
                if(!adSakti.showInterstitial()){
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        // Ads are released before the activity tears down its views.
        adSakti.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen when no interstitial was shown; if one is shown, the user
        // has to press back again afterwards.
        if(!adSakti.showInterstitial()){
            finish();
        }
    }
}
