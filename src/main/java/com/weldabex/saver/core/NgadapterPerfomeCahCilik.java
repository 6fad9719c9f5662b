/*
 * Shows a growing list of performance records, held as JSON objects, in a RecyclerView and adds an
 * ad placeholder among them. add appends records and placeholder objects to one shared JSONArray
 * and notifies the view of each insertion, so adapter positions match array indexes.
 * onBindViewHolder reads the object at the position and either shows a banner in the ad container
 * or fills in the title, handles, date, media type and thumbnails. Taps on the card or on the
 * second avatar call adSakti.showInterstitial() first and open another activity only when it
 * returns false. A tap on the thumbnail opens a DalogMenuMuter dialog, but only for records that
 * carry shortTermRenderedUrl.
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
import com.weldabex.saver.activity.DelokRekamanNe;
import com.weldabex.saver.activity.PerpommeSengGawe;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgadapterPerfomeCahCilik extends RecyclerView.Adapter<NgadapterPerfomeCahCilik.ViewHolder> {

    private final Context context;
    private final IklaneAturan adSakti;
    private final JCore jUtils;
    private final Resources res;
    private final DateTimeZone timeZone;
    private final DateTimeFormatter formatter;
    private final Drawable defaultIcon;
    /**
     * Holds both record objects and ad markers in display order, so an index here is an adapter
     * position and getItemCount includes the markers.
     */
    private final JSONArray jarr;
    /**
     * Stays null when the context is not an Activity, and is then only skipped when setting the
     * slide transition after startActivity.
     */
    private Activity activity;

    public NgadapterPerfomeCahCilik(Context context, IklaneAturan adSakti, KabehCore globalUtils, JCore jUtils, Resources resources) {
        this.context = context;
        this.adSakti = adSakti;
        this.jUtils = jUtils;
        this.res = resources;
        this.timeZone = globalUtils.timeZone();
        this.formatter = globalUtils.formatter(timeZone);
        // Serves as the Glide placeholder and as the fallback thumbnail when a record has no
        // coverUrl.
        this.defaultIcon = new GambarPektor().getDrawable(context, context.getResources(), R.drawable.ic_logo);
        this.jarr = new JSONArray();
        // A context that is not an Activity throws ClassCastException, which is caught here so the
        // adapter still works without transitions.
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row uses one layout that holds both the ad container and the content block, and each
     * bind shows one and hides the other because holders are recycled between ad rows and record
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final LinearLayout ads;
        private final RelativeLayout content;
        private final ImageView thumb;
        private final ImageView thumbUser;
        private final TextView judul;
        private final TextView info1;
        private final TextView info2;
        private final TextView info3;

        private ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.kartuPiew);
            ads = (LinearLayout) itemView.findViewById(R.id.ceponsor);
            content = (RelativeLayout) itemView.findViewById(R.id.kontenne);
            thumb = (ImageView) itemView.findViewById(R.id.gambarCuilik);
            thumbUser = (ImageView) itemView.findViewById(R.id.gambarCilikMu);
            judul = (TextView) itemView.findViewById(R.id.judul);
            info1 = (TextView) itemView.findViewById(R.id.inpo1);
            info2 = (TextView) itemView.findViewById(R.id.inpo2);
            info3 = (TextView) itemView.findViewById(R.id.inpo3);
            // Raises both thumbnails above their siblings in their parents' drawing order.
            thumb.bringToFront();
            thumbUser.bringToFront();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_perpom_cahcilik, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Every view property is set on both branches because a recycled holder keeps whatever the
     * previous binding left, including click listeners and images.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final JSONObject json = jarr.getJSONObject(position);
            if (jUtils.has(json, "adcontent")) {
                holder.content.setVisibility(View.GONE);
                holder.ads.setVisibility(View.VISIBLE);
                // Marks the card not clickable so a listener left by an earlier record binding on
                // this holder does not fire on an ad row.
                holder.cardView.setClickable(false);
                adSakti.banner(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.ads.setVisibility(View.GONE);
                holder.cardView.setClickable(true);
                // Both thumbnails start unclickable and are enabled further down only when the
                // record has the data their listeners need.
                holder.thumb.setClickable(false);
                holder.thumbUser.setClickable(false);
                // Title and date both fall back to the same placeholder string when the record
                // lacks those keys.
                String title = res.getString(R.string.rangerti);
                String date = res.getString(R.string.rangerti);
                String coverUrl = "";
                boolean isVideo = false;
                // performanceKey is required, and a missing key throws JSONException, which ends
                // the bind with the row only partly filled.
                final String performanceKey = json.getString("performanceKey");
                if (jUtils.has(json, "title")) {
                    title = json.getString("title");
                }
                if (jUtils.has(json, "createdAt")) {
                    long createdAt = json.getLong("createdAt");
                    // createdAt is in seconds and Joda expects milliseconds, so 90 becomes 90000
                    // before formatting in the shared time zone.
                    DateTime datetime = new DateTime(1000 * createdAt, timeZone);
                    date = formatter.print(datetime);
                }
                if (jUtils.has(json, "video")) {
                    isVideo = json.getBoolean("video");
                }
                if (jUtils.has(json, "coverUrl")) {
                    coverUrl = json.getString("coverUrl");
                    // Loads a 96 by 96 center-cropped cover and caches it on disk, showing the
                    // default icon until it arrives.
                    Glide.with(context).load(coverUrl).override(96, 96).centerCrop().placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumb);
                } else {
                    // Resets the image so a recycled holder does not keep the previous record's
                    // cover.
                    holder.thumb.setImageDrawable(defaultIcon);
                }
                String info1 = "";
                if(jUtils.has(json, "accountIcon")) {
                    JSONObject accountIcon = json.getJSONObject("accountIcon");
                    if(jUtils.has(accountIcon, "handle")) {
                        info1 += accountIcon.getString("handle");
                    }
                }
                // The second handle and avatar appear only for exactly one recent track. With zero
                // tracks or several, info1 holds the owner handle alone and the avatar is empty.
                Glide.clear(holder.thumbUser);
                // Clears the avatar left from an earlier binding, since this record may have no
                // picUrl to load.
                holder.thumbUser.setImageDrawable(null);
                if (jUtils.has(json, "recentTracks")) {
                    JSONArray recentTracks = json.getJSONArray("recentTracks");
                    if (recentTracks.length() == 1) {
                        // The single track must contain an accountIcon object, otherwise
                        // getJSONObject throws and the rest of the bind is skipped.
                        JSONObject recentUser = recentTracks.getJSONObject(0).getJSONObject("accountIcon");
                        if (jUtils.has(recentUser, "handle")) {
                            info1 += " + " + recentUser.getString("handle");
                        }
                        if(jUtils.has(recentUser, "picUrl")) {
                            String picUrl = recentUser.getString("picUrl");
                            Glide.with(context).load(picUrl).override(96, 96).centerCrop().placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbUser);
                        }
                        if (jUtils.has(recentUser, "accountId")) {
                            final String accountId = recentUser.getString("accountId");
                            holder.thumbUser.setClickable(true);
                            holder.thumbUser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The profile opens only when no interstitial is shown, so a
                                    // tap that shows an ad opens nothing.
                                    if (!adSakti.showInterstitial()) {
                                        Intent intent = new Intent(context, PerpommeSengGawe.class);
                                        intent.putExtra("accountId", accountId);
                                        context.startActivity(intent);
                                        if (activity != null) {
                                            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                holder.judul.setText(title);
                holder.info1.setText(info1);
                holder.info2.setText(date);
                // The media label comes from the video flag, which defaults to false when the key
                // is absent.
                holder.info3.setText(isVideo ? res.getString(R.string.rekaman_pidio) : res.getString(R.string.rekaman_suoro));
                if (jUtils.has(json, "shortTermRenderedUrl")) {
                    final String shortTermRenderedUrl = json.getString("shortTermRenderedUrl");
                    String videoRenderedMp4Url = "";
                    if (jUtils.has(json, "videoRenderedMp4Url")) {
                        videoRenderedMp4Url = json.getString("videoRenderedMp4Url");
                    }
                    holder.thumb.setClickable(true);
                    // Final copies let the anonymous listener capture the values that were
                    // reassigned above.
                    final String finalTitle = title;
                    final String finalVideoRenderedMp4Url = videoRenderedMp4Url;
                    final String finalCoverUrl = coverUrl;
                    holder.thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DalogMenuMuter menuPlay = new DalogMenuMuter(context, finalTitle, shortTermRenderedUrl, finalVideoRenderedMp4Url, finalCoverUrl);
                            menuPlay.show();
                        }
                    });
                }
                // The listener is replaced on every bind, so it always uses the performanceKey of
                // the record currently in this holder.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!adSakti.showInterstitial()) {
                            Intent intent = new Intent(context, DelokRekamanNe.class);
                            intent.putExtra("performanceKey", performanceKey);
                            context.startActivity(intent);
                            if (activity != null) {
                                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Any JSON error stops the bind where it happens, and the views keep what was already
            // set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jarr.length();
    }

    /**
     * Appends every object in the given array in order. A non-object element throws inside its own
     * try block, so that element is skipped and the loop continues.
     */
    public void add(final JSONArray jsonarr) {
        if (jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                try {
                    final JSONObject json = jsonarr.getJSONObject(i);
                    // Reading the length before put gives the index the new object lands at, which
                    // is the position reported to the view.
                    int position = jarr.length();
                    jarr.put(json);
                    notifyItemInserted(position);
                    // an ad slot follows whenever the list length reaches a multiple of eight
                    if (jarr.length() % 8 == 0) {
                        // Because the marker itself counts toward the length, starting from empty
                        // the first marker sits at index 8 after eight records, and the next at
                        // index 16 after seven more records at 9 to 15.
                        JSONObject jads = new JSONObject();
                        jads.put("adcontent", "ads");
                        int ads_position = jarr.length();
                        jarr.put(jads);
                        notifyItemInserted(ads_position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
