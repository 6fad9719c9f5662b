/*
 * Lists account entries from a JSON array, one row per element, each showing the picUrl image and
 * the handle read from the element's accountIcon object. Binding reads the array directly by
 * position, so the rows always match what getItemCount() reports. Tapping a row opens
 * PerpommeSengGawe for that accountId unless adSakti.showInterstitial() returns true.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldabex.saver.R;
import com.weldabex.saver.activity.PerpommeSengGawe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgadapterDaftarSong extends RecyclerView.Adapter<NgadapterDaftarSong.ViewHolder> {

    /**
     * Each element must hold an accountIcon object with the string fields accountId, handle and
     * picUrl. If any of them is missing, a JSONException stops binding for that row at that point.
     */
    private final JSONArray jdata;
    private final Context context;
    private final Activity activity;
    private final IklaneAturan adSakti;
    private final Drawable defaultIcon;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout rootView;
        private final ImageView userPic;
        private final TextView accountName;

        private ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootPiew);
            userPic = itemView.findViewById(R.id.gambarRaimu);
            accountName = itemView.findViewById(R.id.jenengAkun);
        }
    }

    public NgadapterDaftarSong(Context context, JSONArray jdata, IklaneAturan adSakti) {
        this.context = context;
        this.jdata = jdata;
        this.adSakti = adSakti;
        // The context must be an Activity: the cast throws otherwise, and the click handler calls
        // activity for the transition without a null check.
        activity = (Activity) context;
        defaultIcon = new GambarPektor().getDrawable(context, context.getResources(), R.drawable.ic_logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_trak_lagitas, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Fields are read in order, so a failure partway leaves the image, name or listener of
        // that row unset by this bind; the exception is only printed.
        try {
            JSONObject jObj = jdata.getJSONObject(position);
            JSONObject jAccountIcon = jObj.getJSONObject("accountIcon");
            final String accountId = jAccountIcon.getString("accountId");
            final String handle = jAccountIcon.getString("handle");
            final String picUrl = jAccountIcon.getString("picUrl");

            // The 72×72 override decodes the image at that size, and the placeholder shows until
            // the image arrives.
            Glide.with(context)
                    .load(picUrl)
                    .override(72, 72)
                    .placeholder(defaultIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userPic);
            holder.accountName.setText(handle);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when showInterstitial() returns false.
                    if(!adSakti.showInterstitial()){
                        Intent intent = new Intent(context, PerpommeSengGawe.class);
                        intent.putExtra("accountId", accountId);
                        context.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the array length, so each position passed to onBindViewHolder is a
        // valid index for getJSONObject.
        return jdata.length();
    }
}
