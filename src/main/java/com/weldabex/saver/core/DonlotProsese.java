/*
 * Shows a dialog that follows one download record, and once it has finished lets the user open the
 * file in the video or music player and, for videos, upload it through fbUtils. onCreate picks a
 * layout by isVideo, registers a receiver, loads the record and sets the initial view state; the
 * receiver then applies each broadcast whose fileID matches, and onStop unregisters it. The state
 * field, shared by onCreate, the receiver and openCancel, decides what the cancel button does:
 * while the download is unfinished it asks TukangDandaniDonlot to stop it, and once finished it
 * opens the file.
 */
package com.weldabex.saver.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.saver.R;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.activity.PlayereVideo;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class DonlotProsese extends Dialog{

    private final Context context;
    private final String fileID;
    private final NyimpenDonlotDBase downloadDB;
    private final KabehCore globalUtils;
    private final FileUtils fileUtils;
    private final PacebukLib fbUtils;
    private final boolean uploadFB;
    /**
     * Selects the layout and the player, and whether the upload views exist; upfb and textfb are
     * looked up only when this is true, so every use of them sits behind an isVideo check.
     */
    private boolean isVideo;
    /**
     * Overwritten in onCreate from the stored record and then by every matching broadcast;
     * openCancel reads it to choose between opening and stopping.
     */
    private String state = TukangDandaniDonlot.DOWNLOAD_INITIALING;
    private ProgressBar progress;
    private Button cancel;
    private Button hide;
    private Button upfb;
    private TextView textFinished;
    private TextView textPercent;
    private TextView textSize;
    private TextView textProgress;
    private TextView textfb;
    private String fileName;
    private String savePath;
    private String thumb;
    /**
     * Stays false when the record has no isUri value.
     */
    private boolean isUri = false;
    private Resources res;

    public DonlotProsese(@NonNull Context context,
                         String fileID, NyimpenDonlotDBase downloadDB,
                         KabehCore globalUtils, FileUtils fileUtils,
                         PacebukLib fbUtils,boolean isVideo,boolean uploadFB) {
        super(context);
        this.context = context;
        this.fileID = fileID;
        this.downloadDB = downloadDB;
        this.globalUtils = globalUtils;
        this.fileUtils = fileUtils;
        this.fbUtils = fbUtils;
        this.isVideo = isVideo;
        this.uploadFB = uploadFB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(isVideo){
            setContentView(R.layout.donlot_uplot_efbe);
        }else{
            setContentView(R.layout.donlot_proses);
        }
        // Receiver callbacks run on the main thread, as does onCreate, so they cannot reach the
        // views before this method has assigned them.
        initBroadcastReceiver();
        res = context.getResources();
        progress = findViewById(R.id.prosese);
        textFinished = findViewById(R.id.tulisaWesMari);
        textPercent = findViewById(R.id.persenan);
        textSize = findViewById(R.id.tulisanUkuran);
        textProgress = findViewById(R.id.tulisanProses);
        hide = findViewById(R.id.raketok);

        if (isVideo) {
            upfb = findViewById(R.id.upfb);
            textfb = findViewById(R.id.tulisanEfbe);
        }

        cancel = findViewById(R.id.rasido);
        TextView tvTitle = findViewById(R.id.titele);

        HashMap<String,String> data = downloadDB.data(fileID);
        fileName = data.get("fileName");
        state = data.get("state");
        String mimeType = data.get("mimeType");
        savePath = data.get("savePath");
        String isUriValue = data.get("isUri");
        if(isUriValue!=null){
            isUri = isUriValue.equals("1");
        }
        thumb = data.get("thumb");

        tvTitle.setText(fileName);

        if(isVideo) {
            // With automatic upload requested, the hide button is disabled and a notice shown, so
            // the dialog stays open until the finish broadcast can start the upload.
            if (uploadFB) {
                hide.setClickable(false);
                hide.setEnabled(false);
                textfb.setVisibility(View.VISIBLE);
            }

            upfb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUpfb();
                }
            });
        }

        // An already finished record gets a full bar, its stored size in both size labels and the
        // open label on the cancel button, since no further broadcasts will come for it.
        if(StringUtils.equals(state,TukangDandaniDonlot.DOWNLOAD_FINISH)){
            long size  = Long.parseLong(data.get("size"));
            String fsize = globalUtils.readableFileSize(size);
            progress.setProgress(100);
            textSize.setText(fsize);
            textFinished.setText(fsize);
            cancel.setText(res.getString(R.string.bukak));

            if(isVideo) {
                upfb.setClickable(true);
                upfb.setEnabled(true);

                if (uploadFB) {
                    hide.setClickable(true);
                    hide.setEnabled(true);
                    textfb.setVisibility(View.GONE);
                }
            }
        }else{
            progress.setProgress(0);
        }
        textProgress.setText(state);
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first leads to onStop, which unregisters the receiver before
                // openCancel starts another component.
                dismiss();
                openCancel();
            }
        });

    }

    /**
     * A dismissed dialog is not shown again, so its receiver goes with it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        context.unregisterReceiver(broadcastReceiver);
    }

    private void setUpfb(){
        fbUtils.uploadVideo(savePath,fileName,isUri);
    }

    private void openCancel(){
        if(StringUtils.equals(state,TukangDandaniDonlot.DOWNLOAD_FINISH)){
            String data = "";
            if (isUri){
                DocumentFile docFile = fileUtils.getDocumentFile(savePath);
                if(fileUtils.exists(docFile,fileName)){
                    Uri fileUri = fileUtils.getRealUri(docFile,fileName);
                    data = fileUri.toString();
                }
            }else{
                data ="file://"+savePath+"/"+fileName;
            }

            if(isVideo){
                Intent intent = new Intent(context, PlayereVideo.class);
                intent.putExtra("dataUrl",data);
                intent.putExtra("dataThumb",thumb);
                intent.putExtra("dataTitle",fileName);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, PlayereMusik.class);
                intent.putExtra("dataUrl",data);
                intent.putExtra("dataThumb",thumb);
                intent.putExtra("dataTitle",fileName);
                context.startActivity(intent);
            }
        }else{
            // Any state other than finished, including running or failed, sends a DOWNLOAD_STOP
            // request for this fileID to the TukangDandaniDonlot service.
            Intent intent = new Intent(context, TukangDandaniDonlot.class);
            intent.setAction(TukangDandaniDonlot.DOWNLOAD_STOP);
            intent.putExtra("fileID",fileID);
            context.startService(intent);
        }

    }

    private void initBroadcastReceiver(){
        // Four actions are registered, but the handler only needs the fileID and state extras;
        // DonlotManager sends its updates as DOWNLOAD_UPDATE.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_UPDATE);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_STOP);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_START);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_FINISH);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && intent.getAction()!=null){
                String fid = intent.getStringExtra("fileID");
                // Broadcasts for other downloads are ignored; StringUtils.equals also copes with a
                // broadcast that has no fileID extra.
                if (StringUtils.equals(fid,fileID)) {
                    state = intent.getStringExtra("state");
                    String msg = intent.getStringExtra("msg");
                    // Missing extras fall back to 0, so the labels then show a zero size.
                    Long size = intent.getLongExtra("size",0L);
                    Long downloaded = intent.getLongExtra("downloaded",0L);
                    int percent = intent.getIntExtra("percent",0);

                    progress.setProgress(percent);
                    textSize.setText(globalUtils.readableFileSize(size));
                    textFinished.setText(globalUtils.readableFileSize(downloaded));
                    textProgress.setText(state);
                    textPercent.setText(percent+"%");
                    // DonlotManager fills msg when a download fails, and a non-empty msg appears
                    // as a long toast on every matching update.
                    if(msg!=null && !msg.isEmpty()){
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    // Mirrors the finished case in onCreate, except that with uploadFB set the
                    // upload is also started here, once the finish broadcast arrives.
                    if(StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FINISH)){
                        cancel.setText(res.getString(R.string.bukak));
                        if(isVideo) {
                            upfb.setClickable(true);
                            upfb.setEnabled(true);
                            if (uploadFB) {
                                hide.setClickable(true);
                                hide.setEnabled(true);
                                textfb.setVisibility(View.GONE);
                                setUpfb();
                            }
                        }
                    }
                }
            }
        }
    };

}
