/*
 * Shows the saved accounts returned by usersDB.list() as cards, each with a thumbnail, a handle
 * and an account id. The adapter keeps that list in memory and keeps it in step with the database.
 * The delete icon goes through remove(), which deletes the row from both and then picks a notify
 * call. Tapping a card opens PerpommeSengGawe with the row's accountId, unless
 * adSakti.showInterstitial() returns true.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldabex.saver.R;
import com.weldabex.saver.activity.PerpommeSengGawe;

import java.util.ArrayList;
import java.util.HashMap;

public class NgadapterDaftarJenengDiSimpen extends RecyclerView.Adapter<NgadapterDaftarJenengDiSimpen.ViewHolder> {

    /**
     * Read once in the constructor. Each map supplies the keys accountId, picUrl and handle, and
     * remove() is the only place the list shrinks.
     */
    private final ArrayList<HashMap<String, String>> list;
    private final Context context;
    private final NyimpenJenengDBase usersDB;
    /**
     * Built once and shared by every row, both as the loading placeholder and as the fallback
     * thumbnail.
     */
    private final Drawable defaultIcon;
    private final IklaneAturan adSakti;

    /**
     * Stays null when the context is not an Activity, and only then is the slide transition
     * skipped.
     */
    private Activity activity;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final ImageView thumb;
        private final TextView judul;
        private final TextView info1;
        private final ImageView hapus;

        private ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.kartuPiew);
            thumb = itemView.findViewById(R.id.gambarCuilik);
            judul = itemView.findViewById(R.id.judul);
            info1 = itemView.findViewById(R.id.inpo1);
            hapus = itemView.findViewById(R.id.hapus);
            // Raises the delete icon above its siblings in the parent's drawing order, so the card
            // content cannot cover it or take its taps.
            hapus.bringToFront();
        }
    }

    public NgadapterDaftarJenengDiSimpen(Context context, NyimpenJenengDBase usersDB, IklaneAturan adSakti) {
        this.context = context;
        this.usersDB = usersDB;
        this.adSakti = adSakti;
        this.list = usersDB.list();
        this.defaultIcon = new GambarPektor().getDrawable(context, context.getResources(), R.drawable.ic_profile);
        try {
            // The cast failure is caught so a plain Context still works, leaving activity null.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_daptar_nambahi_jeneng, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int index) {

        // The delete listener removes the row at the holder's position at the time of the tap, as
        // earlier removals may have moved it.
        final int position = holder.getLayoutPosition();
        final HashMap<String, String> map = list.get(position);
        final String accountId = map.get("accountId");
        final String picUrl = map.get("picUrl");
        final String handle = map.get("handle");

        holder.judul.setText(handle);
        holder.info1.setText(accountId);

        // Each stored row must carry a non-null picUrl; an empty one shows the default icon
        // instead of starting a load.
        if (!picUrl.isEmpty()) {
            Glide.with(context)
                    .load(picUrl)
                    .override(96, 96)
                    .centerCrop()
                    .placeholder(defaultIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumb);
        } else {
            // Cancels any load still attached to this recycled view, so an earlier image cannot
            // replace the default icon when it arrives.
            Glide.clear(holder.thumb);
            holder.thumb.setImageDrawable(defaultIcon);
        }

        holder.hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(accountId, holder.getAdapterPosition());
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen opens only when showInterstitial() returns false, so a tap that shows
                // it does not also navigate.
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

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void remove(String accountId, int position) {
        // The database row is deleted first, so it goes even if the list index turns out to be
        // stale.
        usersDB.delete(accountId);
        try {
            list.remove(position);
        } catch (IndexOutOfBoundsException iob) {
            notifyDataSetChanged();
        }
        // Emptying the list or removing the first row refreshes everything; other positions
        // animate a single removal. For example, removing position 2 of 4 calls
        // notifyItemRemoved(2).
        if (getItemCount() == 0 || position == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }


}
