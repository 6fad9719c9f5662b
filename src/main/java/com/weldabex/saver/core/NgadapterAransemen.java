/*
 * Backs a RecyclerView list of arrangement entries held as JSON objects. A banner-ad marker row is
 * appended whenever the list length reaches a multiple of eight. add fills the list from a server
 * response, unwrapping a nested arrangementVersionLite object when present, and notifies an insert
 * for each row. onBindViewHolder either fills the ad container through the ad helper, or shows the
 * title, artist, creation date and cover, plus the owner's icon and handle when enabled. Taps on
 * the card or the owner icon first offer an interstitial, and open the arrangement or account
 * screen only when no ad was shown.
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
import com.weldabex.saver.activity.DelokAransemen;
import com.weldabex.saver.activity.PerpommeSengGawe;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgadapterAransemen extends RecyclerView.Adapter<NgadapterAransemen.ViewHolder> {
    private final Context context;
    private final IklaneAturan adSakti;
    /**
     * Only grows: rows are appended by add and never removed, so adapter positions index it
     * directly and ad marker objects sit among the entries.
     */
    private final JSONArray jarr;
    private final JCore jUtils;
    private final Resources res;
    private final DateTimeZone timeZone;
    private final DateTimeFormatter formatter;
    private final Drawable defaultIcon;
    /**
     * When false, the owner icon and handle line stay hidden even if the entry carries
     * ownerAccountIcon.
     */
    private final boolean showOwner;
    /**
     * Left null when the context is not an Activity, since the cast failure is caught; click
     * handlers then start screens without the slide transition.
     */
    private Activity activity;

    public NgadapterAransemen(Context cntxt, IklaneAturan adAturan, KabehCore globalUtils, JCore jutils, Resources resorsis, boolean showOwner){
        context = cntxt;
        adSakti = adAturan;
        jUtils = jutils;
        res = resorsis;
        this.showOwner = showOwner;
        timeZone = globalUtils.timeZone();
        formatter = globalUtils.formatter(timeZone);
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
        private final TextView info3;
        private final ImageView thumbUser;

        private ViewHolder(View itemView){
            super(itemView);
            cardView = (CardView)  itemView.findViewById(R.id.kartuPiew);
            ads = (LinearLayout) itemView.findViewById(R.id.ceponsor);
            content = (RelativeLayout) itemView.findViewById(R.id.kontenne);
            thumb = (ImageView) itemView.findViewById(R.id.gambarCuilik);
            judul = (TextView) itemView.findViewById(R.id.judul);
            info1 = (TextView) itemView.findViewById(R.id.inpo1);
            info2 = (TextView) itemView.findViewById(R.id.inpo2);
            info3 = (TextView) itemView.findViewById(R.id.inpo3);
            thumbUser = (ImageView) itemView.findViewById(R.id.gambarCilikMu);
            // Raised to the top of its parent's drawing order so the owner icon is drawn over its
            // siblings.
            thumbUser.bringToFront();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_daptar_aransemen,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            JSONObject json = jarr.getJSONObject(position);
            // Ad marker rows carry only the adcontent key. The card is made non-clickable so a tap
            // on the banner does not open an entry. Because holders are recycled, each branch
            // resets the visibility and clickability the other branch may have changed.
            if (jUtils.has(json,"adcontent")){
                holder.content.setVisibility(View.GONE);
                holder.ads.setVisibility(View.VISIBLE);
                holder.cardView.setClickable(false);
                // The helper receives both a Google Mobile Ads size and a Facebook Audience
                // Network height for the same container.
                adSakti.banner(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            else {
                holder.content.setVisibility(View.VISIBLE);
                holder.ads.setVisibility(View.GONE);
                holder.cardView.setClickable(true);
                holder.thumbUser.setClickable(false);
                // Each text starts from the same fallback string, so a missing key shows that
                // string instead of the previous row's text in a recycled holder.
                String name = res.getString(R.string.rangerti);
                String artist = res.getString(R.string.rangerti);
                String date = res.getString(R.string.rangerti);
                if (jUtils.has(json,"name")){
                    name = json.getString("name");
                }
                if (jUtils.has(json,"artist")){
                    artist = json.getString("artist");
                }
                if (jUtils.has(json,"arrCreatedAt")){
                    // arrCreatedAt is read as seconds and multiplied by 1000 for the millisecond
                    // DateTime constructor; for example 1500000000 becomes 1500000000000 ms, then
                    // printed with the shared formatter in the shared time zone.
                    long createdAt = json.getLong("arrCreatedAt");
                    DateTime datetime = new DateTime(createdAt*1000,timeZone);
                    date = formatter.print(datetime);
                }
                holder.judul.setText(name);
                holder.info1.setText(res.getString(R.string.artise,artist));
                holder.info2.setText(date);
                if (jUtils.has(json,"coverUrl")){
                    String coverUrl = json.getString("coverUrl");
                    // The cover is loaded at 96 by 96 pixels and center-cropped, with the logo
                    // shown until it arrives; both the source and the resized image are cached on
                    // disk.
                    Glide
                            .with(context)
                            .load(coverUrl)
                            .override(96, 96)
                            .centerCrop()
                            .placeholder(defaultIcon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                }
                else {
                    // Setting the logo explicitly replaces any cover a recycled holder still
                    // shows.
                    holder.thumb.setImageDrawable(defaultIcon);
                }
                if (showOwner && jUtils.has(json,"ownerAccountIcon")){
                    holder.thumbUser.setVisibility(View.VISIBLE);
                    holder.info3.setVisibility(View.VISIBLE);
                    JSONObject ownerAccountIcon = json.getJSONObject("ownerAccountIcon");
                    if (jUtils.has(ownerAccountIcon,"picUrl")){
                        Glide
                                .with(context)
                                .load(ownerAccountIcon.getString("picUrl"))
                                .override(96, 96)
                                .centerCrop()
                                .placeholder(defaultIcon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.thumbUser);
                    }
                    else {
                        holder.thumbUser.setImageDrawable(defaultIcon);
                    }
                    if (jUtils.has(ownerAccountIcon,"handle")){
                        holder.info3.setText(res.getString(R.string.ngadimin,ownerAccountIcon.getString("handle")));
                    }
                    else {
                        // Cleared so a recycled holder does not keep another owner's handle.
                        holder.info3.setText("");
                    }
                    if (jUtils.has(ownerAccountIcon,"accountId")){
                        final String accountId = ownerAccountIcon.getString("accountId");
                        holder.thumbUser.setClickable(true);
                        holder.thumbUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A true result means the interstitial took this tap, so the
                                // account screen opens only on a tap where no ad was shown.
                                if (!adSakti.showInterstitial()){
                                    Intent intent = new Intent(context,PerpommeSengGawe.class);
                                    intent.putExtra("accountId",accountId);
                                    context.startActivity(intent);
                                    if (activity != null) activity.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                                }
                            }
                        });
                    }
                }
                else {
                    holder.thumbUser.setVisibility(View.GONE);
                    holder.info3.setVisibility(View.GONE);
                }
                if (jUtils.has(json,"key")){
                    final String arrKey = json.getString("key");
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!adSakti.showInterstitial()){
                                Intent intent = new Intent(context,DelokAransemen.class);
                                intent.putExtra("arrKey",arrKey);
                                context.startActivity(intent);
                                if (activity != null) activity.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                            }
                        }
                    });
                }
                else {
                    // Removing the listener keeps a recycled card from opening the previous row's
                    // arrangement.
                    holder.cardView.setOnClickListener(null);
                }
            }
        }
        catch (JSONException e){
            // A malformed field ends this bind early, and the row keeps whatever the earlier steps
            // had already set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jarr.length();
    }

    /**
     * Example: starting empty, eight entries fill positions 0 to 7 and the length reaches 8, so an
     * ad marker goes to position 8. The next marker comes when the length reaches 16, after seven
     * more entries. Objects with neither arrangementVersionLite nor key are dropped.
     */
    public void add(JSONArray jsonarr){
        if (jsonarr.length()>0){
            for (int i = 0; i < jsonarr.length(); i++) {
                try {
                    JSONObject json = jsonarr.getJSONObject(i);
                    // The nested object is stored in place of its wrapper, so binding reads name,
                    // artist and key straight from it.
                    if (jUtils.has(json,"arrangementVersionLite")){
                        JSONObject arrangementVersionLite = json.getJSONObject("arrangementVersionLite");
                        // The position is read before the put, so the notified index is the new
                        // row's index.
                        int position = jarr.length();
                        jarr.put(arrangementVersionLite);
                        notifyItemInserted(position);
                        if (jarr.length()%8==0){
                            JSONObject jads = new JSONObject();
                            jads.put("adcontent","ads");
                            int adposition = jarr.length();
                            jarr.put(jads);
                            notifyItemInserted(adposition);
                        }
                    }
                    else if (jUtils.has(json,"key")){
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
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
