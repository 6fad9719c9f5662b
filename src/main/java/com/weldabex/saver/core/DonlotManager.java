/*
 * Downloads one file described by a NyimpenDonlotDBase record on a dedicated thread, writing it
 * either into a storage-access-framework document tree or into a plain directory, and reports
 * progress by broadcast. The constructor reads the record by fileID, marks it initialising in the
 * database and by broadcast, and creates the thread without starting it, so start() must follow.
 * run() issues an HTTP GET, stores the reported size, copies the body in 8 KB chunks while
 * broadcasting each change of whole percent, and in its finally block closes everything and
 * settles the final state. stop() sets a volatile flag that both copy loops check, which leads
 * run() to mark the record stopped and pass it to dlUtils.delete. State changes are written to the
 * database and also broadcast as DOWNLOAD_UPDATE with the current msg, size, downloaded and
 * percent.
 */
package com.weldabex.saver.core;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class DonlotManager implements Runnable{

    private final Context context;
    private final DonlotCore dlUtils;
    private final FileUtils fileUtils;
    private final NyimpenDonlotDBase downloadDB;
    private final String fileID;
    private final String savePath;
    private final String fileName;
    private final String downloadUrl;
    private final boolean isUri;
    private final String mimeType;
    private Thread thread;
    private HttpURLConnection conn;

    /**
     * Holds the response's content length once connected; HttpURLConnection.getContentLength gives
     * -1 when the server sends no length, which the percent formula treats as unknown and leaves
     * percent at 0.
     */
    private long size = 0L;
    private Long downloaded = 0L;
    private String msg = "";
    private int percent = 0;
    /**
     * Volatile because stop() writes it from the caller's thread while run() reads it in the copy
     * loops and the finally block on the download thread.
     */
    private volatile boolean interrupted = false;

    public DonlotManager(Context context, String fileID) {
        this.context = context;
        this.fileID = fileID;
        downloadDB = new NyimpenDonlotDBase(context);
        dlUtils = new DonlotCore(context);
        fileUtils = new FileUtils(context);

        HashMap<String, String> data = downloadDB.data(fileID);
        fileName = data.get("fileName");
        savePath = data.get("savePath");
        // The record stores "1" for a document-tree location; any other value selects the
        // plain-directory branch in run() and refreshMedia().
        isUri = data.get("isUri").equals("1");
        mimeType = data.get("mimeType");
        downloadUrl = data.get("downloadUrl");
        // msg is still empty here, so the initial broadcast carries no message and the receiving
        // dialog shows no toast for it.
        update(TukangDandaniDonlot.DOWNLOAD_INITIALING);
        downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_INITIALING,msg);
        // The thread is named after fileID and runs this object's run(); creating it here lets
        // start() and stop() both refer to it.
        thread = new Thread(this,fileID);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        RandomAccessFile output = null;
        OutputStream os = null;

        try{
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "Android");
            // The connect timeout is 50000 ms, that is 50 seconds; redirects are followed, so the
            // response code checked below is that of the final hop.
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            int httpCode = conn.getResponseCode();
            String contentType = conn.getContentType();
            // The success test compares text: a code whose decimal form starts with "20", such as
            // 200 or 206, proceeds, while 301 or 404 fails with a message naming the code and
            // content type.
            if (!StringUtils.startsWith(String.valueOf(httpCode),"20")) {
                msg="HTTP CODE : "+httpCode+" Content Type : "+contentType;
                update(TukangDandaniDonlot.DOWNLOAD_FAILED);
                downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_FAILED,msg);
            } else {
                //get size file
                size = conn.getContentLength();
                // The size is saved before any body is read, so the record holds the expected
                // length even if the copy later fails.
                downloadDB.updateSize(fileID,size);
                InputStream inputStream = conn.getInputStream();
                if(inputStream==null){
                    msg="inputStream null";
                    update(TukangDandaniDonlot.DOWNLOAD_FAILED);
                    downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_FAILED,msg);
                }else{
                    update(TukangDandaniDonlot.DOWNLOAD_RUNNING);
                    downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_RUNNING);
                    byte[] buffer = new byte[8192];
                    int length;
                    if (isUri) {
                        Uri fileUri = Uri.parse(savePath);
                        // savePath holds a tree URI; its tree document id yields the children URI
                        // under which createDocument makes a new document named fileName with a
                        // generic binary MIME type.
                        Uri fileDocUri = DocumentsContract.buildChildDocumentsUriUsingTree(fileUri,DocumentsContract.getTreeDocumentId(fileUri));
                        ContentResolver resolver = context.getContentResolver();
                        Uri fileDocument = DocumentsContract.createDocument(resolver, fileDocUri, "application/octet-stream", fileName);
                        if(fileDocument != null){
                            os = resolver.openOutputStream(fileDocument);

                            // Ends when read returns -1 at end of stream or when stop() has set
                            // interrupted; the flag is tested before each read, so a stop takes
                            // effect once the current chunk is written.
                            while (!interrupted && (length = inputStream.read(buffer)) > 0){
                                // calculate progress
                                downloaded += length;
                                os.write(buffer, 0, length);
                                // Rounds to the nearest whole percent. For example, 4096 of 8192
                                // bytes gives 50.0 + 0.5, which is 50, and 1 of 200 gives 0.5 +
                                // 0.5, which is 1. The broadcast fires only when this whole number
                                // changes, which caps progress broadcasts at about 101. An unknown
                                // size (-1) keeps 0.
                                int newPercent = size > 0 ? (int) ((downloaded * 100.0 / size) + .5) : 0;
                                if (percent != newPercent) {
                                    percent = newPercent;
                                    update(TukangDandaniDonlot.DOWNLOAD_RUNNING);
                                }
                            }
                            os.close();
                        }else{
                            // createDocument gave no URI, so nothing is written and the record is
                            // marked failed with this message.
                            msg="documentUri null";
                            update(TukangDandaniDonlot.DOWNLOAD_FAILED);
                            downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_FAILED,msg);
                        }
                    }else{
                        File targetFile = new File(savePath + "/" + fileName);
                        // Mode "rwd" asks that every write of file content reach the storage
                        // device synchronously; writing starts at offset 0 of targetFile.
                        output = new RandomAccessFile(targetFile, "rwd");
                        while (!interrupted && (length = inputStream.read(buffer)) > 0) {
                            // calculate progress
                            downloaded += length;
                            output.write(buffer, 0, length);
                            // Same rounding as the document-tree branch: for example 4096 of 8192
                            // bytes gives 50, and only a change of that whole number triggers a
                            // broadcast.
                            int newPercent = size > 0 ? (int) ((downloaded * 100.0 / size) + .5) : 0;
                            if (percent != newPercent) {
                                percent = newPercent;
                                update(TukangDandaniDonlot.DOWNLOAD_RUNNING);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The exception's message, which may be null, goes both into the broadcast and into
            // the stored record.
            msg=e.getMessage();
            update(TukangDandaniDonlot.DOWNLOAD_FAILED);
            downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_FAILED,e.getMessage());
        }finally {
            // Closes whichever output the chosen branch opened and disconnects; a failure while
            // closing is only printed and does not change the state set below.
            try {
                if (output!=null)
                    output.close();
                if (os != null)
                    os.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // interrupted ends the copy loops early, and here decides whether the record is
            // deleted or marked finished and scanned; a failed download keeps its FAILED state.
            if(interrupted){
                downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_STOP);
                update(TukangDandaniDonlot.DOWNLOAD_STOP);
                // STOP is stored and broadcast before the record is handed to dlUtils.delete, so
                // listeners see the stop for this fileID first.
                dlUtils.delete(fileID);
            }else if(!StringUtils.equals(downloadDB.state(fileID),TukangDandaniDonlot.DOWNLOAD_FAILED)){
                // The state is read back from the database because a failure may have been stored
                // by any of the branches above; every other outcome of an uninterrupted run counts
                // as finished and triggers a media scan.
                update(TukangDandaniDonlot.DOWNLOAD_FINISH);
                downloadDB.updateState(fileID,TukangDandaniDonlot.DOWNLOAD_FINISH);
                refreshMedia();
            }
        }
    }

    /**
     * Thread.start throws IllegalThreadStateException on a second call, so each manager runs its
     * download at most once.
     */
    public void start(){
        if(thread!=null){
            thread.start();
        }
    }

    /**
     * The interrupted flag, not the thread's interrupt status, is what the copy loops and the
     * finally block test.
     */
    public void stop(){
        thread.interrupt();
        interrupted = true;
    }

    /**
     * The intent snapshots the current fields, so msg, size, downloaded and percent must be set
     * before calling; receivers such as DonlotProsese match it by the fileID extra.
     */
    private void update(String state) {
        Intent intent = new Intent(TukangDandaniDonlot.DOWNLOAD_UPDATE);
        intent.putExtra("fileID",fileID);
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        intent.putExtra("size", size);
        intent.putExtra("downloaded", downloaded);
        intent.putExtra("percent", percent);
        context.sendBroadcast(intent);
    }

    private void refreshMedia(){
        if(isUri){
            String realPath = fileUtils.getRealPath(savePath,fileName);
            Uri fileUri = Uri.parse(realPath);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(fileUri);
            context.sendBroadcast(mediaScanIntent);
            MediaScannerConnection.scanFile(context, new String[]{fileUri.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }else{
            Uri fileUri = Uri.parse("file://"+savePath+"/"+fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(fileUri);
                context.sendBroadcast(mediaScanIntent);
                MediaScannerConnection.scanFile(context, new String[]{fileUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, fileUri);
                context.sendBroadcast(intent);
            }
        }
    }

}
