/*
 * Builds a popup menu for one download entry, reading its values from a string map when the dialog
 * is created. A finished download gets play (video or audio only), share and delete rows. Any
 * other state gets only a cancel row, which sends a stop action to the download service.
 * Performance and arrangement rows appear only when their keys are non-empty. Most actions first
 * ask the ad helper to show an interstitial and run only when it returns false. Callers register a
 * DeleteListener through onDelete before the delete or cancel rows are tapped, since both call it.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.saver.R;
import com.weldabex.saver.activity.DelokAransemen;
import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.activity.PlayereVideo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DalogMenuneDuonlot extends Dialog {
    private final Context context;
    /**
     * Stays null when the context is not an Activity; the slide transitions are then skipped.
     */
    private Activity activity;
    /**
     * Every value is a string; isUri and size are read with equals and parseLong without a null
     * check, so they must be present.
     */
    private final HashMap<String, String> dlMap;
    private final NyimpenDonlotDBase downloadDB;
    private final IklaneAturan adSakti;
    private final FileUtils fileUtils;
    private DeleteListener deleteListener;

    /**
     * The cast is tried here so that a non-Activity context only leaves activity null instead of
     * failing.
     */
    public DalogMenuneDuonlot(@NonNull Context context, HashMap<String, String> dlMap, NyimpenDonlotDBase downloadDB, IklaneAturan adSakti, FileUtils fileUtils) {
        super(context);
        this.context = context;
        this.dlMap = dlMap;
        this.downloadDB = downloadDB;
        this.adSakti = adSakti;
        this.fileUtils = fileUtils;
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bantuan_menu_donlot);
        Resources res = context.getResources();
        TextView judul = (TextView) findViewById(R.id.judul);
        LinearLayout viewPerform = (LinearLayout) findViewById(R.id.delokPerpome);
        LinearLayout viewArr = (LinearLayout) findViewById(R.id.deokArancemen);
        LinearLayout play = (LinearLayout) findViewById(R.id.puter);
        LinearLayout delete = (LinearLayout) findViewById(R.id.busek);
        LinearLayout cancel = (LinearLayout) findViewById(R.id.rasido);
        LinearLayout share = (LinearLayout) findViewById(R.id.ngeshare);
        View linePerform = findViewById(R.id.garis_Perpom);
        View lineArr = findViewById(R.id.garisArr);
        View linePlay = findViewById(R.id.garis_Putere);
        View lineDelete = findViewById(R.id.garis_Busek);
        View lineCancel = findViewById(R.id.garis_Rasido);
        final String fileId = dlMap.get("fileId");
        final String fileName = dlMap.get("fileName");
        final String savePath = dlMap.get("savePath");
        // "1" marks a folder reached through a DocumentFile tree; any other value means a plain
        // filesystem path.
        final boolean isUri = dlMap.get("isUri").equals("1");
        String thumb = dlMap.get("thumb");
        final String mimeType = dlMap.get("mimeType");
        final String state = dlMap.get("state");
        final String performanceKey = dlMap.get("performanceKey");
        final String arrKey = dlMap.get("arrKey");
        // size is the expected byte count; a document file whose size differs, e.g. 1000 bytes on
        // disk against 1024 stored, gets no uri.
        long size = Long.parseLong(dlMap.get("size"));
        judul.setText(fileName);
        if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
            // Stays null when a document file is missing or incomplete, which hides play and share
            // and shows the error toast instead.
            String fileuri = null;
            if (isUri) {
                DocumentFile documentFile = fileUtils.getDocumentFile(savePath);
                if (fileUtils.exists(documentFile, fileName) && fileUtils.size(documentFile, fileName) == size) {
                    Uri uri =  fileUtils.getRealUri(documentFile, fileName);
                    fileuri = uri.toString();
                }
            } else {
                fileuri = "file://" + savePath + "/" + fileName;
            }
            if (fileuri != null) {
                // Copied into a final local so the anonymous click listeners can capture it.
                final String finalFileuri = fileuri;
                // Case-insensitive prefix match, so both video/mp4 and Audio/mpeg show the play
                // row.
                if (StringUtils.startsWithIgnoreCase(mimeType, "video") || StringUtils.startsWithIgnoreCase(mimeType, "audio")) {
                    play.setVisibility(View.VISIBLE);
                    linePlay.setVisibility(View.VISIBLE);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A true result means an ad was shown, and this tap then does nothing
                            // else.
                            if (!adSakti.showInterstitial()) {
		                        if (StringUtils.startsWithIgnoreCase(mimeType, "video")) {
                                    Intent intent = new Intent(context, PlayereVideo.class);
                                    intent.putExtra("dataUrl", finalFileuri);
                                    intent.putExtra("dataThumb", thumb);
                                    intent.putExtra("dataTitle", fileName);
                                    context.startActivity(intent);
                                    if (activity != null) {
                                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                    }
			                    } else if (StringUtils.startsWithIgnoreCase(mimeType, "audio")) {
                                    Intent intent = new Intent(context, PlayereMusik.class);
                                    intent.putExtra("dataUrl", finalFileuri);
                                    intent.putExtra("dataThumb", thumb);
                                    intent.putExtra("dataTitle", fileName);
                                    context.startActivity(intent);
                                    if (activity != null) {
                                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                    }
                                }
                                // Runs after either player screen is started.
                                dismiss();
                            }
                        }
                    });
                }
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);

                            // For document-backed files the shared uri is built from a real
                            // filesystem path, not from the document uri.
                            if (isUri) {
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                }

                                String realPath = fileUtils.getRealPath(savePath, fileName);

                                Uri shareUri;

                                // From Android N on, file uris cannot be passed to other apps, so
                                // a FileProvider uri with the authority package name plus
                                // ".fileProvider" is used; older versions share a file uri
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
                                shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(realPath));
                                else 
                                shareUri = Uri.fromFile(new File(realPath));

                                // Every app that can take the send intent with this file's type is
                                // granted read and write access to the uri one by one.
                                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(new Intent(shareIntent).setType(mimeType), PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    context.grantUriPermission(packageName, shareUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                // The attached stream is the per-version uri chosen above.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                            } else {
                                Uri uri = Uri.parse(finalFileuri);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            // Video and audio go out under wildcard types so more receiving apps
                            // match; other types are passed through unchanged.
                            if (StringUtils.startsWithIgnoreCase(mimeType, "video")) {
                                shareIntent.setType("video/*");
				            } else if (StringUtils.startsWithIgnoreCase(mimeType, "audio")) {
				                shareIntent.setType("audio/*");
				            } else {
				                shareIntent.setType(mimeType);
				            }
                            // If starting the chooser throws, the error toast names the file and
                            // the dialog stays open.
                            try {
                                context.startActivity(Intent.createChooser(shareIntent, res.getString(R.string.dl_menu_saring)));
                                dismiss();
                            } catch (Exception e) {
                                Toast.makeText(context, res.getString(R.string.dl_menu_eror, fileName), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(context, res.getString(R.string.dl_menu_eror, fileName), Toast.LENGTH_LONG).show();
            }
            // Delete is offered for every finished download, even when fileuri is null, so a
            // missing or incomplete file can still be cleared.
            delete.setVisibility(View.VISIBLE);
            lineDelete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is removed only if it exists; the listener and dismiss run either
                    // way.
                    if (isUri) {
                        DocumentFile documentFile = fileUtils.getDocumentFile(savePath);
                        if (documentFile != null && fileUtils.exists(documentFile, fileName)) {
                            fileUtils.delete(documentFile, fileName);
                        }
                    } else {
                        File file = fileUtils.file(savePath, fileName);
                        if (file != null && fileUtils.exists(file)) {
                            file.delete();
                        }
                    }
                    // Notifies the listener set through onDelete; it is called without a null
                    // check.
                    deleteListener.onDelete();
                    dismiss();
                }
            });
        } else {
            cancel.setVisibility(View.VISIBLE);
            lineCancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the state from the database because the download may have finished
                    // since the map was built; a finished download is not stopped and the listener
                    // is not called, but the dialog still closes.
                    if (!StringUtils.equals(downloadDB.state(fileId), TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                        // The stop request is sent to TukangDandaniDonlot as a service, with the
                        // id under the extra key "fileID", spelled differently from the map key
                        // "fileId".
                        Intent intent = new Intent(context, TukangDandaniDonlot.class);
                        intent.setAction(TukangDandaniDonlot.DOWNLOAD_STOP);
                        intent.putExtra("fileID", fileId);
                        context.startService(intent);
                        deleteListener.onDelete();
                    }
                    dismiss();
                }
            });
        }
        // A null or empty key hides the row and its divider line.
        if (performanceKey != null && !performanceKey.isEmpty()) {
            viewPerform.setVisibility(View.VISIBLE);
            linePerform.setVisibility(View.VISIBLE);
            viewPerform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!adSakti.showInterstitial()) {
                        // The dialog closes before the recording screen is started.
                        dismiss();
                        Intent intent = new Intent(context, DelokRekamanNe.class);
                        intent.putExtra("performanceKey", performanceKey);
                        context.startActivity(intent);
                        if (activity != null) {
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        }
                    }
                }
            });
        } else {
            viewPerform.setVisibility(View.GONE);
            linePerform.setVisibility(View.GONE);
        }
        if (arrKey != null && !arrKey.isEmpty()) {
            viewArr.setVisibility(View.VISIBLE);
            lineArr.setVisibility(View.VISIBLE);
            viewArr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!adSakti.showInterstitial()) {
                        dismiss();
                        if (!adSakti.showInterstitial()) {
                            Intent intent = new Intent(context, DelokAransemen.class);
                            intent.putExtra("arrKey", arrKey);
                            context.startActivity(intent);
                            if (activity != null) {
                                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        }
                    }
                }
            });
        } else {
            viewArr.setVisibility(View.GONE);
            lineArr.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a delete, or after a cancel that stopped an unfinished download.
     */
    public interface DeleteListener {
        void onDelete();
    }
    /**
     * Only stores the listener; it performs no deletion itself.
     */
    public void onDelete(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
