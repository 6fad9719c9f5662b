/*
 * Lets the user add an account by handle. The typed name is checked against a character pattern,
 * the page at smuleUtils.webHost() plus the name is fetched with KonekBiasa, and the user JSON
 * embedded in that page is parsed for account_id, pic_url and handle. A known account_id is
 * updated, a new one is inserted into NyimpenJenengDBase, and then the saved-user list opens. The
 * database row count also controls the options menu and back behaviour, since MainActivity opens
 * this screen as home when no users are saved.
 */
package com.weldabex.saver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.DalogNambahJeneng;
import com.weldabex.saver.core.KabehCore;
import com.weldabex.saver.core.KonekBiasa;
import com.weldabex.saver.core.NyimpenJenengDBase;
import com.weldabex.saver.core.SmuleCore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NambahiJeneng extends Menu {
    private KabehCore globalUtils;
    private NyimpenJenengDBase usersDB;
    private SmuleCore smuleUtils;
    private Context context;
    private Resources res;
    private EditText editTextUser;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nambah_jeneng);

        context = this;
        res = getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.tolbar);
        toolbar.setTitle(res.getString(R.string.nambahai_jenenge_akuin));

        globalUtils = new KabehCore(this);
        usersDB = new NyimpenJenengDBase(this);
        smuleUtils = new SmuleCore(this);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_logo));
        }

        LinearLayout noinet = (LinearLayout) findViewById(R.id.ra_enek_internete);
        LinearLayout adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        NestedScrollView nestedScroll = (NestedScrollView) findViewById(R.id.jalokMudunTrus);
        editTextUser = (EditText) findViewById(R.id.ngeditTulisanJeneng);
        Button buttonSaveUser = (Button) findViewById(R.id.tombolNyimpenJeneng);
        Button buttonHelp = (Button) findViewById(R.id.jalokTulong);
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);

        // When offline, only the panel is shown, and the editor and buttons get no listeners, so
        // nothing here can start a lookup.
        if(!globalUtils.lagiOnline()){
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        }else{
            adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adSakti.loadInterstitial();

            if(usersDB.count()>0){
                adSakti.loadInterstitial();
            }

            // The keyboard's Go action and the save button both run validUsers. Other editor
            // actions return false, so the system handles them.
            editTextUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        validUsers(v);
                        handled = true;
                    }
                    return handled;
                }
            });

            buttonSaveUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validUsers(v);
                }
            });

            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DalogNambahJeneng addUserTutorial=new DalogNambahJeneng(context);
                    addUserTutorial.show();
                }
            });
        }
    }

    private void validUsers(View v){
        // The null check only guards hiding the keyboard; validation and the lookup run either
        // way.
        if(v!=null){
            globalUtils.sembunyikanKeyboard(v);
        }
        String username = editTextUser.getText().toString();
        // The pattern accepts one or more letters, digits, hyphens, dots or underscores.
        // "john.doe_1" passes, while "john doe" or "a@b" fails and shows the empty-field message.
        if(!username.isEmpty() && username.matches("^[-a-zA-Z0-9._]+")){
            findUser(username);
        }else{
            showMsg(res.getString(R.string.ojo_dikosongi_blok));
        }
    }

    private void goToUserList(){
        Intent savedUserAct = new Intent(this, DaftarJeneng.class);
        startActivity(savedUserAct);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    private void findUser(final String username){
        // The username is appended as a path segment with no encoding; the character check above
        // limits it to characters that need no escaping.
        String alamatIsUrl = smuleUtils.webHost()+"/"+username;
        KonekBiasa findUser=new KonekBiasa(NambahiJeneng.this , alamatIsUrl, null, new KonekBiasa.Response() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(int httpCode, String data) {
                progressBar.setVisibility(View.GONE);
                // error stays true unless all three fields are found. A missing page, a failed
                // match, bad JSON or missing fields therefore all end with the not-found message.
                boolean error = true;
                if (data != null && !data.isEmpty()) {
                    try{
                        // The profile page embeds the user object as JSON right before "followingConfig"
                        Pattern pattern = Pattern.compile("\"user\":(.*?),\"followingConfig\"");
                        Matcher matcher = pattern.matcher(data);
                        if(matcher.find()) {
                            // The reluctant (.*?) stops at the first ,"followingConfig", so group
                            // 1 is the user object's text alone; if that text is not a complete
                            // object, new JSONObject throws and the not-found message follows.
                            String dataUser = matcher.group(1);
                            JSONObject json = new JSONObject(dataUser);

                            if(json.has("account_id") && !json.isNull("account_id")
                                    && json.has("pic_url") && !json.isNull("pic_url")
                                    && json.has("handle") && !json.isNull("handle")){

                                error = false;
                                String accountId = json.getString("account_id");
                                String picUrl = json.getString("pic_url");
                                String handle = json.getString("handle");

                                // Rows are matched by account_id, so re-adding a user whose handle
                                // or picture changed refreshes the stored row instead of
                                // duplicating it; the result of update is not checked.
                                if(usersDB.exists(accountId)){
                                    usersDB.update(accountId, picUrl, handle);
                                    goToUserList();
                                }else{
                                    if(usersDB.add(accountId, picUrl, handle)) {
                                        goToUserList();
                                    }else{
                                        // This path has already cleared error, so a failed insert
                                        // shows only its own message and not the not-found one.
                                        showMsg(res.getString(R.string.ojo_ngawor_bos,"Saving "+username+" into database failed."));
                                    }
                                }
                            }
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                if(error){
                    showMsg(res.getString(R.string.jenengmu_ra_enek,username));
                }
            }
        });
        findUser.execute();
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // With no saved users, which is when MainActivity opens this screen as home, every menu
        // item is removed before the menu is shown.
        if(usersDB.count()==0){
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // With saved users, finish is called here only when showInterstitial returns false. With
        // none, back leaves through exitApp, since there is no earlier screen to return to.
        if(usersDB.count()!=0){
            if(!adSakti.showInterstitial()){
                finish();
            }
        }else{
            exitApp();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad helper inherited from Menu, which loaded the banner and interstitial in
        // onCreate.
        adSakti.destroy();
        super.onDestroy();
    }

    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
