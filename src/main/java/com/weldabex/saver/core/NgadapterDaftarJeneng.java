/*
 * Backs a RecyclerView list of account entries held as JSON objects, appending an ad marker row
 * whenever the list length reaches a multiple of eight. Binding an account row shows its picture,
 * name, handle and account id, and syncs the account with the local accounts database. An account
 * not yet stored gets an add icon that stores it, while a known one has its stored picture and
 * handle refreshed. Tapping the card offers an interstitial first and opens the account's screen
 * only when no ad was shown.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.activity.PerpommeSengGawe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgadapterDaftarJeneng extends RecyclerView.Adapter<NgadapterDaftarJeneng.ViewHolder> {
    private final Context context;
    private final IklaneAturan adSakti;
    private final JSONArray jarr;
    private final JCore jUtils;
    private final Resources res;
    private final Drawable defaultIcon;
    /**
     * Read and written during binding, so every bind of a known account rewrites its stored
     * record.
     */
    private final NyimpenJenengDBase usersDB;
    private Activity activity;

    public NgadapterDaftarJeneng(Context cntxt, IklaneAturan adAturan, JCore jutils, Resources resorsis,
                                 NyimpenJenengDBase database){
        context = cntxt;
        adSakti = adAturan;
        jUtils = jutils;
        res = resorsis;
        usersDB = database;
        defaultIcon = new GambarPektor().getDrawable(cntxt, cntxt.getResources(), R.drawable.ic_logo);
        jarr = new JSONArray();
        try {
            activity = (Activity) cntxt;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final CardView cardView;
        private final LinearLayout ads;
        private final RelativeLayout content;
        private final ImageView thumb;
        private final TextView judul;
        private final TextView info1;
        private final TextView info2;
        private final ImageView addIcon;

        private ViewHolder(View itemView){
            super(itemView);
            cardView = (CardView)  itemView.findViewById(R.id.kartuPiew);
            ads = (LinearLayout) itemView.findViewById(R.id.ceponsor);
            content = (RelativeLayout) itemView.findViewById(R.id.kontenne);
            thumb = (ImageView) itemView.findViewById(R.id.gambarCuilik);
            judul = (TextView) itemView.findViewById(R.id.judul);
            info1 = (TextView) itemView.findViewById(R.id.inpo1);
            info2 = (TextView) itemView.findViewById(R.id.inpo2);
            addIcon = (ImageView) itemView.findViewById(R.id.nambahAkunIkon);
            // Raised to the top of its parent's drawing order so the add icon is drawn over its
            // siblings.
            addIcon.bringToFront();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_daptar_jeneng,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            JSONObject json = jarr.getJSONObject(position);
            // Ad marker rows show only the banner container and make the card non-clickable; the
            // content branch restores both for recycled holders.
            if (jUtils.has(json,"adcontent")){
                holder.content.setVisibility(View.GONE);
                holder.ads.setVisibility(View.VISIBLE);
                holder.cardView.setClickable(false);
                adSakti.banner(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            else {
                holder.content.setVisibility(View.VISIBLE);
                holder.ads.setVisibility(View.GONE);
                holder.cardView.setClickable(true);
                // Hidden by default, and shown again below only for accounts that are not yet in
                // the database.
                holder.addIcon.setVisibility(View.GONE);
                // Starts as an empty string, so an entry without picUrl passes that empty value on
                // to the database calls below.
                String picUrl = "";
                if (jUtils.has(json,"picUrl")){
                    picUrl = json.getString("picUrl");
                    Glide
                            .with(context)
                            .load(picUrl)
                            .override(96, 96)
                            .centerCrop()
                            .placeholder(defaultIcon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                }
                else {
                    holder.thumb.setImageDrawable(defaultIcon);
                }
                // Example: firstName "A" with lastName "B" gives the title "A B" and a handle line
                // beneath. With no firstName, the handle becomes the title and that line is
                // hidden. A lastName alone is ignored.
                String name = null;
                String handle = "";
                if (jUtils.has(json,"firstName")){
                    name = json.getString("firstName");
                    if (jUtils.has(json,"lastName")) name += " "+json.getString("lastName");
                }
                if (jUtils.has(json,"handle")) {
                    handle = json.getString("handle");
                }
                if (name != null){
                    holder.judul.setText(name);
                    holder.info1.setVisibility(View.VISIBLE);
                    holder.info1.setText(res.getString(R.string.jeneng_akun,handle));
                }
                else {
                    holder.judul.setText(handle);
                    holder.info1.setVisibility(View.GONE);
                }
                // Stays empty when the entry has no accountId, which skips both the database sync
                // and the card click below.
                String accountId = "";
                if (jUtils.has(json,"accountId")){
                    accountId = json.getString("accountId");
                    holder.info2.setText(res.getString(R.string.id,accountId));
                }
                else {
                    holder.info2.setText("");
                }
                // Only rows with both an account id and a handle touch the database. The check
                // runs on every bind, so scrolling a known account back into view repeats the
                // update.
                if (!accountId.isEmpty() && !handle.isEmpty() && picUrl != null){
                    if (!usersDB.exists(accountId)){
                        holder.addIcon.setVisibility(View.VISIBLE);
                        final String finalAccountId = accountId;
                        final String finalPicUrl = picUrl;
                        final String finalHandle = handle;
                        // The icon hides itself only when usersDB.add reports success, so a failed
                        // add leaves it visible for another tap.
                        holder.addIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (usersDB.add(finalAccountId, finalPicUrl, finalHandle)) holder.addIcon.setVisibility(View.GONE);
                            }
                        });
                    }
                    else {
                        usersDB.update(accountId,picUrl,handle);
                    }
                }
                // Rows without an accountId get no click listener from this bind, and lose the one
                // a recycled row had.
                if (!accountId.isEmpty()){
                    final String finalAccountId = accountId;
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A true result means the interstitial took this tap, so the account
                            // screen opens only when no ad was shown.
                            if (!adSakti.showInterstitial()){
                                Intent intent = new Intent(context,PerpommeSengGawe.class);
                                intent.putExtra("accountId", finalAccountId);
                                context.startActivity(intent);
                                if (activity != null) activity.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                            }
                        }
                    });
                }
                else {
                    holder.cardView.setOnClickListener(null);
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jarr.length();
    }

    /**
     * Every object in the response is appended as is, with no key check. Example: after twelve
     * entries the list holds entries at 0 to 7, an ad marker at 8 and entries at 9 to 12, for a
     * length of 13.
     */
    public void add(JSONArray jsonarr){
        if (jsonarr.length()>0){
            for (int i = 0; i < jsonarr.length(); i++) {
                try {
                    JSONObject json = jsonarr.getJSONObject(i);
                    int position = jarr.length();
                    jarr.put(json);
                    notifyItemInserted(position);
                    if (jarr.length()%8==0){
                        JSONObject jads = new JSONObject();
                        jads.put("adcontent","ads");
                        int adposition = jarr.length();
                        jarr.put(jads);
                        notifyItemInserted(adposition);
                    }
                }
                catch (JSONException e){
                    // An element that is not a JSON object is skipped, and the loop continues with
                    // the next one.
                    e.printStackTrace();
                }
            }
        }
    }
}
