/*
 * Lists one account's performances, owned arrangements or favorites, chosen by the "type"
 * argument, and fetches more pages as the user scrolls. The host passes its helpers and progress
 * bar through setData before the view exists. onCreateView builds the adapter for the type,
 * requests the first page with getPerform and adds a scroll listener. getPerform picks an endpoint
 * and request body by type. Its callbacks track onLoading, keep the server's next offset and
 * append the returned array to the adapter for that type.
 */
package com.weldabex.saver.core;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldabex.saver.R;
import com.weldabex.saver.activity.MainActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PragmenJenengPrepom extends Fragment {
    private IklaneAturan adSakti;
    private JCore jUtils;
    private KabehCore globalUtils;
    private CircularProgressBar progressBar;
    private SmuleCore smuleUtils;
    private LinearLayout layoutError;
    private Resources res;

    /**
     * Holds the last positive "next" from the server; zero means no response has advanced it,
     * which decides whether the error layout shows.
     */
    private int offset=0;

    /**
     * loadmore is set only by a response with a positive "next"; onLoading blocks a second request
     * while one is between onStart and onFinish.
     */
    private boolean loadmore = false;
    private boolean onLoading = false;
    
    /**
     * Only the adapter matching type is created: adapterChannel for 0, adapterSong for 1 and
     * adapterFavorite for 2.
     */
    private NgadapterAransemen adapterSong;
    private NgadapterMenunePerpom adapterChannel;
    private NgadapterMenunePerpom adapterFavorite;

    private LinearLayoutManager linear;

    private int type;
    private String accountId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the setData references and the paging flags across configuration changes. The
        // offset starts again with each new view and its new adapter.
        setRetainInstance(true);
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.pragmen_perpome_dapuranmu, container, false);

        RecyclerView mRecyclerView = mView.findViewById(R.id.nekRaSalah_iki_lodeng);
        layoutError = mView.findViewById(R.id.layotteErorBos);

        linear = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linear);

        Bundle bundle = getArguments();
        // "type" is 0 for the account's channel, 1 for owned arrangements and 2 for favorites.
        // "accountId" must be a decimal integer string, or Long.valueOf in getPerform throws
        // NumberFormatException.
        type = bundle.getInt("type");
        accountId = bundle.getString("accountId");
        offset = 0;
        // Unless setData has supplied every helper, MainActivity is started and the view is
        // returned with no adapter, request or scroll listener.
        if(globalUtils!= null&&adSakti!=null&&jUtils!=null&&smuleUtils!=null&&res!=null&&progressBar!=null) {

            switch (type) {
                case 0:
                   adapterChannel = new NgadapterMenunePerpom(getActivity(), adSakti, globalUtils, jUtils, res);
                   mRecyclerView.setAdapter(adapterChannel);
                break;
                case 1:
                    adapterSong = new NgadapterAransemen(getActivity(), adSakti, globalUtils, jUtils, res,false);
                    mRecyclerView .setAdapter(adapterSong);
                    break;
                case 2:
                    adapterFavorite = new NgadapterMenunePerpom(getActivity(), adSakti, globalUtils, jUtils, res);
                    mRecyclerView .setAdapter(adapterFavorite);
                    break;
            }

           getPerform();
            mRecyclerView.addOnScrollListener(new  RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if ( newState == RecyclerView.SCROLL_STATE_IDLE ){

                        int visibleItemCount = linear.getChildCount();
                        int totalItemCount = linear.getItemCount();
                        int pastVisibleItems = linear.findFirstVisibleItemPosition();

                        // Loads when the last visible row is within one of the end: first visible
                        // 6 plus 3 visible plus 1 gives 10, so a list of 10 rows loads more and a
                        // list of 11 does not.
                        if((pastVisibleItems + visibleItemCount + 1) >= totalItemCount ){
                            if(loadmore) {
                                if(!onLoading) {
                                    getPerform();
                                }
                            }
                        }

                    }
                }
            });
        }else{

            Intent openMain = new Intent(getActivity(), MainActivity.class);
            startActivity(openMain);
        }
        return mView;
    }

    private void getPerform(){
        try{
            String sUrl = null;
            JSONObject postData = new JSONObject();
            // Each type has its own endpoint and body; owned arrangements come 10 per page, while
            // performances and favorites come 25 per page.
            switch (type){
                case 0:

                    sUrl = smuleUtils.host() + "/v2/performance/byPerformer";
                    // The account id is sent as a JSON number, so the string argument is parsed
                    // again for each page.
                    postData.put("accountId", Long.valueOf(accountId));
                    postData.put("app", "sing_google");
                    postData.put("collapsed", "true");
                    postData.put("fillStatus", "FILLED");
                    postData.put("limit", 25);
                    postData.put("offset", offset);

                break;
                case 1:

                    sUrl = smuleUtils.host() + "/v2/arr/owned";

                    postData.put("limit", 10);
                    postData.put("offset", offset);
                    postData.put("ownerAccountId", Long.valueOf(accountId));
                break;
                case 2:

                    sUrl = smuleUtils.host() + "/v2/performance/favorite";

                    postData.put("accountId", Long.valueOf(accountId));
                    // Favorites are filtered by an array of app names, where the channel request
                    // uses a single "app" field.
                    postData.put("forApps", new JSONArray().put("sing_google"));
                    postData.put("limit", 25);
                    postData.put("offset", offset);

                break;

            }

            new KonekSmule(getActivity(), sUrl, postData.toString(), new KonekSmule.Response() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    onLoading = true;
                }

                @Override
                public void onFinish(String data) {
                    progressBar.setVisibility(View.GONE);
                    onLoading = false;
                    boolean error = true;
                    // loadmore is reset before parsing, so any response without a positive "next"
                    // stops paging.
                    loadmore = false;
                    if (data != null && !data.isEmpty()) {

                        try {
                            JSONObject json = new JSONObject(data);

                            if(jUtils.has(json, "data")) {
                                JSONObject jData = json.getJSONObject("data");

                                if(jUtils.has(jData, "next")) {
                                    int next = jData.getInt("next");
                                    if (next > 0) {
                                        offset = next;
                                        loadmore = true;
                                    }
                                }

                                // The array is chosen by which key the response holds:
                                // performanceIcons fills the channel or favorites adapter, and
                                // arrVersionLites fills the arrangements adapter.
                                if(jUtils.has(jData, "performanceIcons")) {
                                    JSONArray lists = jData.getJSONArray("performanceIcons");
                                    if (lists.length() > 0) {
                                        if(type == 0) {

                                            adapterChannel.add(lists);
                                        }else if(type == 2){

                                            adapterFavorite.add(lists);
                                        }
                                        error = false;
                                    }

                                }else if(jUtils.has(jData, "arrVersionLites")) {
                                    JSONArray lists = jData.getJSONArray("arrVersionLites");
                                    if (lists.length() > 0) {
                                        adapterSong.add(lists);
                                        error = false;
                                    }
                                }
                            }

                        }catch (JSONException e) { e.printStackTrace();}
                    }

                    // The error layout shows only while offset is still zero; once a page has
                    // moved it, a failed response leaves the list as it is.
                    if (error) {
                        if(offset == 0) {
                            layoutError.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }).execute();
        }catch (JSONException e){ e.printStackTrace();}
    }

    /**
     * Stores the helpers that onCreateView checks; call it before the fragment's view is created.
     */
    public void setData(IklaneAturan adSakti, KabehCore globalUtils, JCore jUtils,SmuleCore smuleUtils,Resources resources,CircularProgressBar progressBar){
        this.adSakti=adSakti;
        this.globalUtils=globalUtils;
        this.jUtils=jUtils;
        this.smuleUtils=smuleUtils;
        this.res=resources;
        this.progressBar=progressBar;

    }
}
