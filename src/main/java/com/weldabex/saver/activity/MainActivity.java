/*
 * Runs the launch sequence: onCreate checks connectivity and the app-key validator, then
 * getPermission asks for storage access on Android 6.0 and later, and only after that is settled
 * does getConfig fetch a remote JSON configuration whose result leads either to an update prompt
 * or to goHome. Each failure point goes through showDialog, whose type code picks the positive
 * button: retry the permission request (2), refetch the config (3), open the supplied update URL
 * (4) or open the store listing (5). Types 0 and 1 offer only the exit button. goHome opens the
 * saved-user list when the database has rows and the add-user screen otherwise.
 */
package com.weldabex.saver.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.weldabex.saver.R;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekPinterNgatur;
import com.weldabex.saver.core.NyimpenJenengDBase;
import com.weldabex.saver.keamanan.OnlinePoliceSecure;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Menu {
    private Resources res;
    private KabehCore globalUtils;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only inspects grant
     * results that come back with this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 112 ;
    private OnlinePoliceSecure smuleSakti;
    /**
     * update_url is assigned from the config response just before the type 4 dialog is shown, and
     * that dialog's install button reads it.
     */
    private String appkey, update_url, namaPkg;
    private AturanPinter preferences;
    private NyimpenJenengDBase usersDB;
    private int kodeVersi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        res = getResources();

        TextView versi_app = (TextView) findViewById(R.id.versineAppNe);

        String namaVersi = "5.41117";
        // kodeVersi (18 here) is compared with the config's integer "version": a value of 19, or
        // 17, differs and raises the type 5 dialog, while 18 goes straight to goHome.
        kodeVersi = 18;
        namaPkg = getPackageName();
        versi_app.setText(res.getString(R.string.awitan) + " v"+namaVersi);

        globalUtils = new KabehCore(this);
        preferences = new AturanPinter(this);
        smuleSakti = new OnlinePoliceSecure(this);
        usersDB = new NyimpenJenengDBase(this);
        appkey = res.getString(R.string.admin_encrypt);

        // The checks run in order and stop at the first failure. No connection shows type 0, a
        // failed key validation shows type 1, and the permission and config chain starts only when
        // both pass.
        if(!globalUtils.lagiOnline()){
            showDialog(res.getString(R.string.internet_modar), 0);
        }else if(!smuleSakti.validator(appkey)){
            showDialog(res.getString(R.string.maling_cok), 1);
        }else{
            getPermission();
        }
    }

    private void goHome(){
        Intent appHomeAct;
        // Any saved user sends the app to the list; an empty database opens the add-user form,
        // which then serves as the home screen.
        if(usersDB.count()>0){
            appHomeAct = new Intent(this, DaftarJeneng.class);
        }else{
            appHomeAct = new Intent(this, NambahiJeneng.class);
        }
        startActivity(appHomeAct);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    private void getConfig(){
        // The config address is kept Base64-encoded in a string resource and decoded here; new
        // String uses the platform default charset.
        byte[] cfUrl = Base64.decode(res.getString(R.string.mujarab), Base64.DEFAULT);
        String configUrl = new String(cfUrl);

        // The fetch is given the app key and the validator along with the URL, and everything
        // after it is driven from onFinish below.
        KonekPinterNgatur getConfig=new KonekPinterNgatur(this,appkey, configUrl, globalUtils, smuleSakti, new KonekPinterNgatur.Response() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String data) {
                // A null or empty body and unparseable JSON both end at the type 3 dialog, whose
                // retry button calls getConfig again.
                if(data!=null && !data.isEmpty()){
                    try {
                        JSONObject json = new JSONObject(data);

                        // Settings are stored before the update checks, so they are saved even
                        // when the user is then held at an update dialog.
                        preferences.updatePengaturan(json);

                        // An "update" object takes precedence over "version", so when both are
                        // present only the update dialog appears. Its "name" and "url" are
                        // required, and a missing one throws JSONException, which ends at the type
                        // 3 dialog.
                        if(json.has("update") && !json.isNull("update")){
                            JSONObject update = json.getJSONObject("update");
                            String update_name = update.getString("name");
                            update_url = update.getString("url");

                            showDialog(res.getString(R.string.versi_anyar,update_name), 4);
                        }else if(json.has("version") && !json.isNull("version")){
                            int version = json.getInt("version");
                            if(version != kodeVersi){
                                String vername = String.valueOf(version);
                                showDialog(res.getString(R.string.perbaharui,vername), 5);
                            }else{
                                goHome();
                            }
                        }else{
                            goHome();
                        }

                    } catch (JSONException e) {
                        showDialog(res.getString(R.string.setingan_kliru), 3);
                    }
                }else{
                    showDialog(res.getString(R.string.setingan_kliru), 3);
                }
            }
        });
        getConfig.execute();
    }

    private void getPermission(){
        int hasStorWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReader = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; for example, -1 + 0 = -1 counts as missing.
        boolean hasPerijinan = hasStorWrite + hasReader == PackageManager.PERMISSION_GRANTED;

        // Below API 23 permissions are granted at install, so the check result is ignored there
        // and the config is fetched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPerijinan) {
            requestPermission();
        }else{
            getConfig();
        }
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions(this,
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionError = false;
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty grantResults array, or a request code other than REQUEST_WRITE_STORAGE,
                // leaves permissionError false and proceeds to getConfig().
                if (grantResults.length > 0) {
                    // The first denied entry shows the type 2 dialog and breaks out, so only one
                    // dialog appears and getConfig is skipped.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            showDialog(res.getString(R.string.ojo_goblok_goblok), 2);
                            permissionError = true;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (!permissionError) {
            getConfig();
        }
    }

    private void showDialog(String pesan, int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setMessage(pesan);
        // Every dialog gets this exit button. Types 0 and 1 have no case in the switch below, so
        // exit is their only choice.
        builder.setNeutralButton(res.getString(R.string.metu), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        exitApp();
                    }
                });

        switch(type) {
            case 2:
                builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermission();
                    }
                });
                break;
            case 3:
                builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getConfig();
                    }
                });
                break;
            case 4:
                builder.setPositiveButton(res.getString(R.string.instalen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(update_url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 5:
                builder.setPositiveButton(res.getString(R.string.instalen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme targets an installed store app; if no activity
                            // handles it, the catch opens the web listing instead.
                            intent.setData(Uri.parse("market://details?id=" + namaPkg));
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + namaPkg));
                            startActivity(intent);
                        }
                    }
                });
                break;
        }
        AlertDialog alert = builder.create();
        // Returning true consumes every key event, so the dialog cannot be cancelled with back;
        // back calls exitApp, inherited from Menu, instead.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitApp();
                }
                return true;
            }
        });

        // The config callback can arrive after the activity has started finishing, and showing a
        // dialog on a destroyed window can throw, so the dialog is skipped then.
        if(!isDestroyed() && !isFinishing()){
            alert.show();
        }
    }

    /**
     * Back is routed to exitApp instead of the default finish.
     */
    public void onBackPressed() {
        exitApp();
    }
}
