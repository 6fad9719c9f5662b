/*
 * A dialog that lists up to four versions of one performance: video, audio, and a normal and an
 * original audio without vocals. Each card appears only when its id is non-empty. dialogType 0
 * turns every card into a download action, and any other value turns it into a play action. Each
 * click first calls adSakti.showInterstitial() and acts only when that returns false. setDownload
 * reuses or replaces the record in downloadDB, starts the download service and shows a progress
 * dialog. setPlay plays a finished local copy when it can find one, and the remote URL otherwise.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weldabex.saver.R;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.activity.PlayereVideo;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public  class DalogMenuPerpomme extends Dialog {

    private final Context        context;
    private final Resources      res;

    private final NyimpenDonlotDBase downloadDB;
    private final FileUtils      fileUtils;
    private final KabehCore globalUtils;
    private final AturanPinter   preferences;
    private final DonlotCore dlUtils;
    private final PacebukLib fbUtils;
    /**
     * Not final because it is set in onCreate; it stays null when the context is not an Activity
     * and is used only for transition animations in setPlay.
     */
    private Activity activity;

    private final String performanceKey;
    private final String arrKey;
    private final String arrThumb;

    private final String videoId;
    private final String videoRenderedMp4Url;
    private final String videoFilename;

    private final String audioId;
    private final String shortTermRenderedUrl;
    private final String audioFilename;

    private final String normId;
    private final String normUrl;
    private final String normFilename;
    private final String normExt;
    private final String origId;
    private final String origUrl;
    private final String origFilename;
    private final String origExt;

    private final String title;
    private final String thumb;

    /**
     * 0 means download mode; any other value means play mode for every card.
     */
    private int dialogType;

    private final IklaneAturan adSakti;

    public DalogMenuPerpomme(@NonNull Context context, String performanceKey, Resources res, String title, String thumb, int dialogType, PacebukLib fbUtils,
                             String arrKey, String arrThumb,
                             String videoId, String videoRenderedMp4Url, String videoFilename,
                             String audioId, String shortTermRenderedUrl, String audioFilename,
                             String normId, String normUrl, String normFilename, String normExt,
                             String origId, String origUrl, String origFilename, String origExt,
                             NyimpenDonlotDBase downloadDB, FileUtils fileUtils, KabehCore globalUtils,
                             AturanPinter preferences, DonlotCore dlUtils, IklaneAturan adSakti) {
        super(context);
        this.context                = context;
        this.performanceKey         = performanceKey;
        this.res                    = res;
        this.title                  = title;
        this.thumb                  = thumb;
        this.videoId                = videoId;
        this.videoRenderedMp4Url    = videoRenderedMp4Url;
        this.videoFilename          = videoFilename;
        this.audioId                = audioId;
        this.shortTermRenderedUrl   = shortTermRenderedUrl;
        this.audioFilename          = audioFilename;
        this.normId                 = normId;
        this.normUrl                = normUrl;
        this.normFilename           = normFilename;
        this.normExt                = normExt;
        this.origId                 = origId;
        this.origUrl                = origUrl;
        this.origFilename           = origFilename;
        this.origExt                = origExt;
        this.dialogType             = dialogType;
        this.downloadDB             = downloadDB;
        this.fileUtils              = fileUtils;
        this.globalUtils            = globalUtils;
        this.preferences            = preferences;
        this.dlUtils                = dlUtils;
        this.adSakti                = adSakti;
        this.fbUtils                = fbUtils;
        this.arrKey                 = arrKey;
        this.arrThumb               = arrThumb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bantuan_menu_perpom);

        try {
            // If the cast fails, activity stays null and setPlay skips the transition animation.
            activity = (Activity) context;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }

        //init
        TextView txtTitle           = (TextView)findViewById(R.id.titele);
        TextView karaokeWarning     = (TextView)findViewById(R.id.karaokeWarning);
        TextView txtVideo           = (TextView)findViewById(R.id.tulisanPidio);
        TextView txtAudio           = (TextView)findViewById(R.id.tulisanSuoro);
        TextView txtNorm            = (TextView)findViewById(R.id.tulisanNorm);
        TextView txtOrig            = (TextView)findViewById(R.id.tulisanOrisinil);
        CardView cardView_video    = (CardView) findViewById(R.id.kartuPiew_video);
        CardView cardView_audio    = (CardView) findViewById(R.id.kartuPiew_audio);
        CardView cardView_norm     = (CardView) findViewById(R.id.kartuPiew_norm);
        CardView cardView_orig     = (CardView) findViewById(R.id.kartuPiew_orig);

        //set title
        txtTitle.setText(title);

        //bind view dialog
        if ((videoId != null) && (! videoId.isEmpty())) {
            cardView_video.setVisibility(View.VISIBLE);
            String textVideo = "Video MP4";
            if (dialogType == 0) {
                txtVideo.setText(res.getString(R.string.menu_donlot_rekaman, textVideo));
                cardView_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When showInterstitial() returns true, the click does nothing more: the
                        // dialog stays open and the download does not start, so the user has to
                        // tap again.
                        if (!adSakti.showInterstitial()) {
                            dismiss();
                            setDownload(videoId, videoRenderedMp4Url, videoFilename, thumb, "video/mp4",true);
                        }
                    }
                });
            } else {
                txtVideo.setText(res.getString(R.string.menu_muter_rekaman, textVideo));
                cardView_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            dismiss();
                            setPlay(videoId, videoRenderedMp4Url, videoFilename, thumb, true);
                        }
                    }
                }
                );
            }
        }
        if ((audioId != null) && (! audioId.isEmpty())) {
            cardView_audio.setVisibility(View.VISIBLE);
            String textAudio = "Audio MP3";
            if (dialogType == 0) {
                txtAudio.setText(res.getString(R.string.menu_donlot_rekaman, textAudio));
                cardView_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            String mimeAudio = "audio/mpeg";
                            dismiss();
                            setDownload(audioId, shortTermRenderedUrl, audioFilename, thumb, mimeAudio, false);
                        }
                    }
                });
            } else {
                txtAudio.setText(res.getString(R.string.menu_muter_rekaman, textAudio));
                cardView_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            dismiss();
                            setPlay(audioId, shortTermRenderedUrl, audioFilename, thumb, false);
                        }
                    }
                });
            }
        }
        if ((normId != null) && (! normId.isEmpty())) {
            // The karaoke warning is shown if either the normal or the original vocal-free version
            // exists.
            karaokeWarning.setVisibility(View.VISIBLE);
            cardView_norm.setVisibility(View.VISIBLE);
            String textNorm = "Normal "+normExt+" Audio Without Vocal";
            if (dialogType == 0) {
                txtNorm.setText(res.getString(R.string.menu_donlot_rekaman, textNorm));
                cardView_norm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            String mimeNorm = "audio/mpeg";
                            dismiss();
                            // arrThumb, when non-null, is used instead of thumb for both
                            // vocal-free versions, in download and in play mode.
                            setDownload(normId, normUrl, normFilename, (arrThumb != null) ? arrThumb : thumb, mimeNorm, false);
                        }
                    }
                });
            } else {
                txtNorm.setText(res.getString(R.string.menu_muter_rekaman, textNorm));
                cardView_norm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            dismiss();
                            setPlay(normId, normUrl, normFilename, (arrThumb != null) ? arrThumb : thumb, false);
                        }
                    }
                });
            }
        }
        if ((origId != null) && (! origId.isEmpty())) {
            karaokeWarning.setVisibility(View.VISIBLE);
            cardView_orig.setVisibility(View.VISIBLE);
            String textOrig = "Original "+origExt+" Audio Without Vocal";
            if (dialogType == 0) {
                txtOrig.setText(res.getString(R.string.menu_donlot_rekaman, textOrig));
                cardView_orig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            String mimeOrig = "audio/mpeg";
                            dismiss();
                            setDownload(origId, origUrl, origFilename, (arrThumb != null) ? arrThumb : thumb, mimeOrig, false);
                        }
                    }
                });
            } else {
                txtOrig.setText(res.getString(R.string.menu_muter_rekaman, textOrig));
                cardView_orig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            dismiss();
                            setPlay(origId, origUrl, origFilename, (arrThumb != null) ? arrThumb : thumb, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Decides whether fileID needs a new download. A record whose state is null, empty,
     * DOWNLOAD_FAILED or DOWNLOAD_STOP is deleted and then added again below. DOWNLOAD_FINISH and
     * any other state keep the record, so no second record is added and the service is not
     * restarted. The progress dialog opens in every case.
     */
    private void setDownload(String fileID, String dlUrl, String filename, String thumbnailUrl, String mimeType, boolean isVideo) {
        boolean dwlExists = false;
        if (downloadDB.exists(fileID)) {
            String state = downloadDB.state(fileID);
            if ((state == null) || (state.isEmpty())) {
                downloadDB.delete(fileID);
            } else if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FAILED)) {
                downloadDB.delete(fileID);
            } else if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_STOP)) {
                downloadDB.delete(fileID);
            } else if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                // The finished case and the final else set the same flag; any unknown state, such
                // as a download still running, counts as existing.
                dwlExists = true;
            } else {
                dwlExists = true;
            }
        }

        if (! dwlExists) {
            // The save path and treeUri flag are read now and stored with the record, so a later
            // change of save folder does not move this download. The size starts at 0.
            downloadDB.add(fileID, filename, dlUrl, preferences.getSavePath(), preferences.getTreeUri(), 0L, thumbnailUrl, mimeType, performanceKey, arrKey);

            // The record has already been added, so if validator returns false it stays in
            // downloadDB but no start intent is sent.
            if (dlUtils.validator(fileID)) {
                Intent intent = new Intent(context, TukangDandaniDonlot.class);
                intent.setAction(TukangDandaniDonlot.DOWNLOAD_START);
                intent.putExtra("fileID", fileID);
                // The service gets only fileID and must read the rest of the download's data from
                // downloadDB.
                context.startService(intent);
            }
        }

        //show progress dialog
        DonlotProsese dlProgress = new DonlotProsese(context, fileID, downloadDB, globalUtils, fileUtils, fbUtils, isVideo, false);
        dlProgress.show();
    }

    /**
     * Starts with the remote URL and replaces it only when downloadDB holds a DOWNLOAD_FINISH
     * record for fileID. The dialog's title field is sent as dataTitle.
     */
    private void setPlay(String fileID, String data, String filename, String thumb, boolean isVideo) {
        String dataUrl = data;
        if (downloadDB.exists(fileID)) {
            HashMap<String, String> datadb   = downloadDB.data(fileID);
            String dataname     = datadb.get("fileName");
            // The stored size must be a numeric string; any other value makes parseLong throw.
            long datasize       = Long.parseLong(datadb.get("size"));
            String datastate    = datadb.get("state");
            String datasavePath = datadb.get("savePath");
            // isUri is stored as "1" for a URI save folder; any other value is treated as a plain
            // path.
            boolean dataisUri   = datadb.get("isUri").equals("1");

            if (StringUtils.equals(datastate, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                if (dataisUri) {
                    DocumentFile documentFile = fileUtils.getDocumentFile(datasavePath);
                    // A local copy is used only if the file exists and its size equals the stored
                    // size, and the resolved Uri is non-null; otherwise playback falls back to the
                    // remote URL.
                    if (fileUtils.exists(documentFile, dataname) && fileUtils.size(documentFile, dataname).longValue() == datasize) {
                        Uri uri = fileUtils.getRealUri(documentFile, dataname);
                        if (uri != null) {
                            dataUrl = uri.toString();
                        }
                    }
                } else {
                    dataUrl = "file://" + datasavePath + "/" + dataname;
                }
            }
        }

        if (isVideo) {
            Intent intent = new Intent(context, PlayereVideo.class);
            intent.putExtra("dataUrl", dataUrl);
            intent.putExtra("dataThumb", thumb);
            intent.putExtra("dataTitle", title);
            context.startActivity(intent);
            if (activity != null) {
                // overridePendingTransition needs an Activity, so the slide animation plays only
                // when the dialog was created with one.
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        } else {
            Intent intent = new Intent(context, PlayereMusik.class);
            intent.putExtra("dataUrl", dataUrl);
            intent.putExtra("dataThumb", thumb);
            intent.putExtra("dataTitle", title);
            context.startActivity(intent);
            if (activity != null) {
                // The audio branch matches the video branch except for the target activity.
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        }
    }
}
