/*
 * Renders a growing list of performance records held in one JSONArray, with banner-ad entries that
 * add() inserts between them. Callers append pages through add(), which notifies one insertion per
 * element and per ad, so getItemCount() stays equal to the array length. onBindViewHolder switches
 * each row between the ad layout and the content layout and fills in title, artist, date and
 * recording type, falling back to a resource string when a field is missing. It wires three taps:
 * the duet badge opens PerpomeCahCilik, the thumbnail opens a DalogMenuMuter menu, and the card
 * opens DelokRekamanNe unless adSakti.showInterstitial() returns true.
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
import com.weldabex.saver.activity.PerpomeCahCilik;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgadapterMenunePerpom extends RecyclerView.Adapter<NgadapterMenunePerpom.ViewHolder> {

    /**
     * Built once and shared by every row, both as the loading placeholder and as the fallback
     * thumbnail.
     */
    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final LinearLayout ads;
        private final RelativeLayout content;
        private final ImageView thumb;
        private final TextView judul;
        private final TextView info1;
        private final TextView info2;
        private final TextView info3;
        private final LinearLayout duet;
        private final TextView duetcount;

        private ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.kartuPiew);
            ads = itemView.findViewById(R.id.ceponsor);
            content = itemView.findViewById(R.id.kontenne);
            thumb = itemView.findViewById(R.id.gambarCuilik);
            judul = itemView.findViewById(R.id.judul);
            info1 = itemView.findViewById(R.id.inpo1);
            info2 = itemView.findViewById(R.id.inpo2);
            info3 = itemView.findViewById(R.id.inpo3);
            duet = itemView.findViewById(R.id.duetGabung);
            duetcount = itemView.findViewById(R.id.jumlaheDuetCount);
            thumb.bringToFront();
            duet.bringToFront();
        }
    }

    /**
     * Starts empty and only grows through add(). Entries are either content objects, which need
     * performanceKey, or ad markers holding the key "adcontent".
     */
    private final JSONArray jarr;
    private final Context context;
    private final IklaneAturan adSakti;
    private final JCore jUtils;
    private final Resources res;
    private final DateTimeZone timeZone;
    private final DateTimeFormatter formatter;
    /**
     * Stays null when the context is not an Activity, and the slide transitions are then skipped.
     */
    private Activity activity;

    public NgadapterMenunePerpom(Context context, IklaneAturan adSakti, KabehCore globalUtils, JCore jUtils, Resources res) {
        this.context = context;
        this.adSakti = adSakti;
        this.jUtils = jUtils;
        this.res = res;
        this.timeZone = globalUtils.timeZone();
        // The formatter is built once for the configured time zone and reused for each row's date.
        this.formatter = globalUtils.formatter(timeZone);
        this.defaultIcon = new GambarPektor().getDrawable(context, context.getResources(), R.drawable.ic_logo);
        jarr = new JSONArray();
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_menu_perpom, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            JSONObject json = jarr.getJSONObject(position);
            // Ad markers hide the content layout and make the card unclickable, so a tap on the
            // banner area does not open a recording.
            if (jUtils.has(json, "adcontent")) {
                holder.content.setVisibility(View.GONE);
                holder.ads.setVisibility(View.VISIBLE);
                holder.cardView.setClickable(false);
                adSakti.banner(holder.ads, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.ads.setVisibility(View.GONE);
                holder.cardView.setClickable(true);
                // Holders are recycled, so the duet badge and the thumbnail tap are switched off
                // here and turned back on only when this element supports them.
                holder.duet.setVisibility(View.GONE);
                holder.thumb.setClickable(false);

                String title = res.getString(R.string.rangerti); //defaut
                String artist = res.getString(R.string.rangerti); //defaut
                String date = res.getString(R.string.rangerti); //defaut
                String coverUrl = "";
                boolean isVideo = false;

                // performanceKey is required: getString throws when it is missing, which ends the
                // bind for this row. The other fields are optional.
                final String performanceKey = json.getString("performanceKey");
                if (jUtils.has(json, "title")) {
                    title = json.getString("title");
                }

                if (jUtils.has(json, "artist")) {
                    artist = json.getString("artist");
                }

                if (jUtils.has(json, "createdAt")) {
                    final long createdAt = json.getLong("createdAt");
                    // createdAt is in seconds while DateTime takes milliseconds, so 90 becomes
                    // 90000 ms from the epoch, which is then printed in timeZone.
                    DateTime datetime = new DateTime(createdAt * 1000, timeZone);
                    date = formatter.print(datetime);
                }

                if (jUtils.has(json, "video")) {
                    isVideo = json.getBoolean("video");
                }

                if (jUtils.has(json, "coverUrl")) {
                    coverUrl = json.getString("coverUrl");
                    Glide.with(context)
                            .load(coverUrl)
                            .override(96, 96)
                            .centerCrop()
                            .placeholder(defaultIcon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                } else {
                    // Cancels any pending load on the recycled view before setting the default
                    // icon, so an earlier image cannot replace it.
                    Glide.clear(holder.thumb);
                    holder.thumb.setImageDrawable(defaultIcon);
                }

                if (jUtils.has(json, "childCount")) {
                    int childCount = json.getInt("childCount");
                    // A childCount of zero or less leaves the badge hidden, as set above.
                    if (childCount > 0) {
                        holder.duet.setVisibility(View.VISIBLE);
                        holder.duetcount.setText(String.valueOf(childCount));
                        // title is reassigned above, so it is copied into a final local for the
                        // anonymous listener to capture.
                        final String finalTitle = title;
                        holder.duet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PerpomeCahCilik.class);
                                intent.putExtra("performanceKey", performanceKey);
                                intent.putExtra("title", finalTitle);
                                context.startActivity(intent);
                                if (activity != null) {
                                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }
                            }
                        });
                    }
                }

                holder.judul.setText(title);
                holder.info1.setText(res.getString(R.string.artise, artist));
                holder.info2.setText(date);
                holder.info3.setText(isVideo ? res.getString(R.string.rekaman_pidio) : res.getString(R.string.rekaman_suoro));

                // The player menu is wired only when shortTermRenderedUrl exists. The mp4 and
                // cover URLs fall back to empty strings when missing.
                if (jUtils.has(json, "shortTermRenderedUrl")) {
                    final String shortTermRenderedUrl = json.getString("shortTermRenderedUrl");
                    String videoRenderedMp4Url = "";
                    if (jUtils.has(json, "videoRenderedMp4Url")) {
                        videoRenderedMp4Url = json.getString("videoRenderedMp4Url");
                    }
                    holder.thumb.setClickable(true);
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

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recording opens only when showInterstitial() returns false.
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
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jarr.length();
    }

    public void add(JSONArray jsonarr) {

        if (jsonarr.length() > 0) {
            for (int i = 0; i < jsonarr.length(); i++) {
                try {
                    JSONObject json = jsonarr.getJSONObject(i);
                    // Each element is notified at the index it was appended to, so RecyclerView
                    // animates single inserts instead of rebinding the whole list.
                    int position = jarr.length();
                    jarr.put(json);
                    notifyItemInserted(position);
                    // The length check counts ads too. Starting from empty, items fill positions
                    // 0–7 and an ad goes to 8. The length then reaches 16 after 7 more items, so
                    // every later ad comes after 7 items.
                    if (jarr.length() % 8 == 0) { //ads every 8 list
                        JSONObject jads = new JSONObject();
                        jads.put("adcontent", "ads");
                        int adposition = jarr.length();
                        jarr.put(jads);
                        notifyItemInserted(adposition);
                    }
                } catch (JSONException e) {
                    // An element that is not a JSON object is only logged and skipped, and the
                    // remaining elements are still added.
                    e.printStackTrace();
                }
            }
        }
    }

}
