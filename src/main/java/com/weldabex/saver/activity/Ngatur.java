/*
 * Shows and changes the download folder stored in AturanPinter. On API 21 and later the change
 * button opens the system document-tree picker; on older versions, or if launching it throws, it
 * opens the DirectoryChooserActivity picker. onActivityResult then stores either a filesystem path
 * with flag false, after a writability check, or a tree URI string with flag true, after taking a
 * persistable permission on it. When offline, the content is replaced by a no-internet panel and
 * no button is wired.
 */
package com.weldabex.saver.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.AturanPinter;
import com.weldabex.saver.core.DalogAturaneSaf;
import com.weldabex.saver.core.FileUtils;
import com.weldabex.saver.core.KabehCore;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class Ngatur extends Menu {
    /**
     * These request codes let onActivityResult tell the pickers apart. Any result that is not
     * tagged REQUEST_DIRECTORY and returns RESULT_OK is handled as a document-tree pick.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int READ_REQUEST_CODE = 42;
    private Ngatur context;
    private TextView savefolder;
    private FileUtils fileUtils;
    private Resources res;
    private AturanPinter preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngator);
        context = this;

        res = getResources();

        KabehCore globalUtils = new KabehCore(this);
        preferences = new AturanPinter(this);
        fileUtils = new FileUtils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.nyeting));

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        LinearLayout layoutContent = (LinearLayout) findViewById(R.id.halamanKontent);
        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        Button buttonChange = (Button) findViewById(R.id.tombolGanti);
        Button buttonHelp = (Button) findViewById(R.id.jalokTulong);
        savefolder = (TextView) findViewById(R.id.polderSimpen);
        TextView kitkatWarning = (TextView) findViewById(R.id.androidKitkatInpo);

        if(!globalUtils.lagiOnline()){
            noinet.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        }else{
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            String savePath = preferences.getSavePath();
            savefolder.setText(savePath);

            // The notice appears only on API 19 exactly. That version lacks
            // ACTION_OPEN_DOCUMENT_TREE, so it falls to the plain chooser below.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
                kitkatWarning.setVisibility(View.VISIBLE);
            }

            buttonChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The catch covers devices with no activity for the tree intent, where
                    // startActivityForResult throws ActivityNotFoundException, and falls back to
                    // the plain chooser.
                    try {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, READ_REQUEST_CODE);
                        }else{
                            pilihFolderBiasa();
                        }
                    }catch (Exception e){
                        pilihFolderBiasa();
                    }
                }
            });

            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DalogAturaneSaf settingSaf=new DalogAturaneSaf(context);
                    settingSaf.show();
                }
            });
        }
    }

    private void pilihFolderBiasa(){
        Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);

        // The chooser suggests "4shared Download" as a new folder name, lets the user edit that
        // name and allows read-only folders. For this reason the result is tested with writable
        // before it is saved.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("4shared Download")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == REQUEST_DIRECTORY) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String getPath = resultData.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);

                // A path that fails writable is not stored, so the earlier folder stays in place;
                // the toast names the rejected path.
                if(fileUtils.writable(getPath)){
                    savefolder.setText(getPath);
                    preferences.updateSavePath(getPath, false);
                }else{
                    Toast.makeText(context, res.getString(R.string.gagal_nulis_nangkene,getPath), Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == RESULT_OK) {
            Uri treeUri = resultData.getData();
            // Only the read and write grant bits of the result flags are kept, since
            // takePersistableUriPermission accepts just those two.
            int takeFlags = resultData.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // Persisting the grant keeps access to the tree after the app restarts; without
                // it, the stored URI string would stop granting access.
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }

            String uriString = treeUri.toString();
            savefolder.setText(uriString);
            // The flag is true here and false for a filesystem path, marking which kind of value
            // the saved string holds.
            preferences.updateSavePath(uriString, true);
        }
    }

    /**
     * The toolbar up arrow behaves like back: finish runs only when showInterstitial returns
     * false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnSuper;
        switch(item.getItemId()) {
            case android.R.id.home:
                if(!adSakti.showInterstitial()){
                    finish();
                }
                returnSuper=true;
                break;
            default:
                returnSuper=super.onOptionsItemSelected(item);
                break;
        }
        return returnSuper;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad helper inherited from Menu, which loaded the banner and interstitial in
        // onCreate.
        adSakti.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(!adSakti.showInterstitial()){
            finish();
        }
    }

}
