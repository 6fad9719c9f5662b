/*
 * Runs downloads in a started service and keeps one DonlotManager per file id in listDownload.
 * onStartCommand acts only on DOWNLOAD_START and DOWNLOAD_STOP intents that carry a non-empty
 * "fileID" extra. start replaces any manager already held for that id. stop either stops the held
 * manager or calls dlUtils.delete with the id.
 */
package com.weldabex.saver.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class TukangDandaniDonlot extends Service {
    public static String DOWNLOAD_RUNNING = "DOWNLOAD_RUNNING";
    public static String DOWNLOAD_STOP = "DOWNLOAD_STOP";
    public static String DOWNLOAD_FINISH = "DOWNLOAD_FINISH";
    public static String DOWNLOAD_INITIALING = "DOWNLOAD_INITIALING";
    public static String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    public static String DOWNLOAD_UPDATE = "DOWNLOAD_UPDATE";
    public static String DOWNLOAD_START = "DOWNLOAD_START";
    private TukangDandaniDonlot context;
    /**
     * Keyed by file id; an entry lives from start until stop removes it or a later start replaces
     * it.
     */
    private HashMap<String,DonlotManager> listDownload;
    private DonlotCore dlUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        dlUtils = new DonlotCore(context);
        listDownload = new HashMap<>();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {


            if (intent.getAction() != null) {

                String action = intent.getAction();
                String fileID = intent.getStringExtra("fileID");

                if(fileID != null&&!fileID.isEmpty()){
                    if (StringUtils.equals(action, DOWNLOAD_START)) {
                        start(fileID);
                    }

                    if (StringUtils.equals(action, DOWNLOAD_STOP)) {
                        stop(fileID);
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it, so
        // interrupted downloads need a new start intent.
        return START_NOT_STICKY;
    }

    private void start(String fileID){
        // A repeated start for the same id stops and removes the old manager first, so the map
        // holds at most one manager per id.
        if(listDownload.get(fileID) != null){
           DonlotManager dlManager = listDownload.get(fileID);
            if(dlManager != null){
                dlManager.stop();
            }

            listDownload.remove(fileID);
        }

        DonlotManager dlManager = new DonlotManager(context,fileID);
        dlManager.start();
        listDownload.put(fileID,dlManager);
    }

    private void stop(String fileID){
        DonlotManager dlManager = listDownload.get(fileID);
        if(dlManager != null){
            dlManager.stop();
            listDownload.remove(fileID);
        }else {
            // With no held manager, for example after the service was recreated, stop falls back
            // to dlUtils.delete for that id.
            dlUtils.delete(fileID);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means binding yields no interface; the service is driven through start
        // intents.
        return null;
    }
}
