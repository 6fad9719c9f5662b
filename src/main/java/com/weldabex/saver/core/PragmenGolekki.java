/*
 * Shows one paged list of search results for a query, with the kind of result chosen by the "type"
 * argument. The host calls setData with shared helpers and a progress bar before the view is
 * built. onCreateView then makes the adapter for that kind, runs getPerform for the first page and
 * adds a scroll listener that asks for the next page near the bottom. getPerform posts a search
 * request with the current offset. Its callbacks toggle onLoading and the progress bar, store the
 * server's next offset, set loadmore and append the returned array to the matching adapter.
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

public class PragmenGolekki extends Fragment {
    private IklaneAturan adSakti;
    private JCore jUtils;
    private KabehCore globalUtils;
    private CircularProgressBar progressBar;
    private SmuleCore smuleUtils;
    private LinearLayout layoutError;
    private Resources res;
    private NyimpenJenengDBase usersDB;

    /**
     * Offset sent with the next request; each response with a positive "next" replaces it, so zero
     * means no response has advanced paging yet.
     */
    private int offset=0;

    /**
     * loadmore is true only while the last response gave a positive "next"; onLoading is true from
     * onStart to onFinish, so an idle scroll cannot start a second request.
     */
    private boolean loadmore = false;
    private boolean onLoading = false;
    
    /**
     * Only the adapter for the current type is created; the others stay null for that view.
     */
    private NgadapterAransemen adapterSong;
    private NgadapterMenunePerpom adapterSeed;
    private NgadapterMenunePerpom adapterRecord;
    private NgadapterDaftarJeneng adapterUser;

    private LinearLayoutManager linear;

    private int type;
    private String query;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained so the references passed in setData and the flags survive a configuration
        // change. The paging offset starts again with each new view and its new adapter.
        setRetainInstance(true);
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.pragmen_golek_ki, container, false);

        RecyclerView mRecyclerView = mView.findViewById(R.id.nekRaSalah_iki_lodeng);
        layoutError = mView.findViewById(R.id.layotteErorBos);

        linear = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linear);

        Bundle bundle = getArguments();
        // getArguments() must hold a bundle here; "type" picks the kind (0 songs, 1 seeds, 2
        // accounts, 3 recordings) and "query" is sent as the search term.
        type = bundle.getInt("type");
        query = bundle.getString("query");
        offset = 0;
        
        // setData must have run before this point; if any helper is missing, the fragment starts
        // MainActivity and returns a view with no adapter, request or scroll listener.
        if(globalUtils!= null&&adSakti!=null&&jUtils!=null&&smuleUtils!=null&&res!=null&&progressBar!=null&&usersDB!=null) {

            switch (type) {
                case 0:
                   adapterSong = new NgadapterAransemen(getActivity(), adSakti, globalUtils, jUtils, res,true);
                   mRecyclerView.setAdapter(adapterSong);
                break;
                case 1:
                    adapterSeed = new NgadapterMenunePerpom(getActivity(), adSakti, globalUtils, jUtils, res);
                    mRecyclerView.setAdapter(adapterSeed);
                break;
                case 2:
                    adapterUser = new NgadapterDaftarJeneng(getActivity(), adSakti, jUtils, res, usersDB);
                    mRecyclerView.setAdapter(adapterUser);
                break;
                case 3:
                    adapterRecord = new NgadapterMenunePerpom(getActivity(), adSakti, globalUtils, jUtils, res);
                    mRecyclerView.setAdapter(adapterRecord);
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
                        // 20 plus 4 visible plus 1 gives 25, which is enough for 25 items but not
                        // for 26.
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
            String sUrl = smuleUtils.host() + "/v2/search";

            JSONObject postData = new JSONObject();
            // Pages hold 25 results; offset is the value the server returned as "next", not a
            // count kept here.
            postData.put("limit", 25);
            postData.put("offset", offset);

            // A type outside 0–3 sends no resultType, and onFinish then matches no branch, so a
            // first page shows the error layout.
            switch (type) {
                case 0:
                    postData.put("resultType", "SONG");
                    break;
                case 1:
                    postData.put("resultType", "ACTIVESEED");
                    break;
                case 2:
                    postData.put("resultType", "ACCOUNT");
                    break;
                case 3:
                    postData.put("resultType", "RECORDING");
                    break;
            }

            postData.put("sort", "POPULAR");
            postData.put("term", query );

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
                    // Paging is cleared before parsing, so an empty, unparsable or next-less
                    // response ends further loads until the view is created again.
                    loadmore = false;
                    if (data != null && !data.isEmpty()) {

                        try {
                            JSONObject json = new JSONObject(data);

                            if(jUtils.has(json, "data")) {
                                JSONObject jData = json.getJSONObject("data");

                                if(jUtils.has(jData, "next")) {
                                    int next = jData.getInt("next");
                                    // A "next" of zero or less keeps the old offset and leaves
                                    // loadmore false.
                                    if (next > 0) {
                                        offset = next;
                                        loadmore = true;
                                    }
                                }

                                // Each type reads its own array key; a missing key or an empty
                                // array leaves error true.
                                if(type == 0 && jUtils.has(jData, "songs")) {
                                    JSONArray lists = jData.getJSONArray("songs");
                                    if (lists.length() > 0) {
                                        adapterSong.add(lists);
                                        error = false;
                                    }

                                }else if(type == 1 && jUtils.has(jData, "seeds")) {
                                    JSONArray lists = jData.getJSONArray("seeds");
                                    if (lists.length() > 0) {
                                        adapterSeed.add(lists);
                                        error = false;
                                    }
                                }else if(type == 2 && jUtils.has(jData, "accts")) {
                                    JSONArray lists = jData.getJSONArray("accts");
                                    if (lists.length() > 0) {
                                        adapterUser.add(lists);
                                        error = false;
                                    }
                                }else if(type == 3 && jUtils.has(jData, "recs")) {
                                    JSONArray lists = jData.getJSONArray("recs");
                                    if (lists.length() > 0) {
                                        adapterRecord.add(lists);
                                        error = false;
                                    }
                                }
                            }

                        }catch (JSONException e) { e.printStackTrace();}
                    }

                    // The error layout appears only while offset is still zero, that is, when no
                    // response has given a positive "next"; a failed later page leaves the loaded
                    // rows as they are.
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
     * Must be called before the view is created; onCreateView checks these references, and
     * getPerform and its callbacks use them.
     */
    public void setData(IklaneAturan adSakti, KabehCore globalUtils, JCore jUtils,SmuleCore smuleUtils,Resources resources,CircularProgressBar progressBar,NyimpenJenengDBase usersDB){
        this.adSakti=adSakti;
        this.globalUtils=globalUtils;
        this.jUtils=jUtils;
        this.smuleUtils=smuleUtils;
        this.res=resources;
        this.progressBar=progressBar;
        this.usersDB=usersDB;

    }
}
