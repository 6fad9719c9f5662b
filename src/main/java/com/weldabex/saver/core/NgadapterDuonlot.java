/*
 * Shows the download records from downloadDB.downloadList() with name, state, type, size and
 * progress, and updates them live from broadcasts. A receiver registered in the constructor stores
 * each broadcast's state and percent per file id in mapUpdate, then asks for the matching row to
 * be rebound. onBindViewHolder lets that stored value override the database state. Tapping a card
 * opens a DalogMenuneDuonlot menu, and its delete callback calls remove(), which deletes the
 * record from the database and from the list. destroy() unregisters the receiver.
 */
package com.weldabex.saver.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class NgadapterDuonlot extends RecyclerView.Adapter<NgadapterDuonlot.ViewHolder> {

    private final Context context;
    private final NyimpenDonlotDBase downloadDB;
    private final KabehCore globalUtils;
    private final IklaneAturan adSakti;
    private final FileUtils fileUtils;
    private final Drawable defaultIcon;

    /**
     * Each map carries fileId, fileName, size, thumb, mimeType and state. size must be a decimal
     * string, because Long.parseLong throws otherwise.
     */
    private final ArrayList<HashMap<String, String>> dlList;

    /**
     * Holds the latest broadcast per file id as "state-percent". Entries are only added or
     * replaced, never removed, so they are applied again on every later bind of that file.
     */
    private final HashMap<String, String> mapUpdate;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final ImageView thumb;
        private final TextView judul;
        private final TextView info1;
        private final TextView info2;
        private final TextView info3;
        private final TextView info4;

        private ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.kartuPiew);
            thumb = itemView.findViewById(R.id.gambarCuilik);
            judul = itemView.findViewById(R.id.judul);
            info1 = itemView.findViewById(R.id.inpo1);
            info2 = itemView.findViewById(R.id.inpo2);
            info3 = itemView.findViewById(R.id.inpo3);
            info4 = itemView.findViewById(R.id.info4);
        }
    }

    public NgadapterDuonlot(Context context, NyimpenDonlotDBase downloadDB, KabehCore globalUtils, IklaneAturan adSakti, FileUtils fileUtils, Resources res) {
        this.context = context;
        this.downloadDB = downloadDB;
        this.globalUtils = globalUtils;
        this.adSakti = adSakti;
        this.fileUtils = fileUtils;
        dlList = downloadDB.downloadList();
        mapUpdate = new HashMap<>();
        // The icon is loaded through the Resources passed in, not through context.getResources().
        defaultIcon = new GambarPektor().getDrawable(context, res, R.drawable.ic_logo);
        // Registration happens in the constructor, so updates start arriving as soon as the
        // adapter exists.
        initBroadcastReceiver();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ngadapter_donlot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int index) {
        // The delete callback below takes the holder's position at the time of the delete.
        int position = holder.getLayoutPosition();
        final HashMap<String, String> dlMap = dlList.get(position);
        final String fileId = dlMap.get("fileId");
        final String fileName = dlMap.get("fileName");
        long size = Long.parseLong(dlMap.get("size"));
        String fsize = globalUtils.readableFileSize(size);
        String thumb = dlMap.get("thumb");
        String mimeType = dlMap.get("mimeType");
        String state = dlMap.get("state");
        holder.judul.setText(fileName);
        holder.info1.setText(state);
        holder.info3.setText(mimeType);
        holder.info4.setText(fsize);

        // A finished download shows 100% and its thumbnail. Any other state clears the percentage
        // and shows the default icon, which also wipes whatever a recycled holder last showed.
        if (StringUtils.equals(state, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
            holder.info2.setText("100%");
            if (thumb != null && !thumb.isEmpty()) {
                Glide.with(context)
                        .load(thumb)
                        .override(96, 96)
                        .centerCrop()
                        .placeholder(defaultIcon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumb);
            } else {
                Glide.clear(holder.thumb);
                holder.thumb.setImageDrawable(defaultIcon);
            }
        } else {
            holder.info2.setText("");
            Glide.clear(holder.thumb);
            holder.thumb.setImageDrawable(defaultIcon);
        }


        if (mapUpdate.containsKey(fileId)) {
            String hasil = mapUpdate.get(fileId);
            // The value is split on "-": for example, state X with percent 42 is stored as "X-42",
            // giving state X and the text "42%".
            String[] hasilSplit = hasil.split("-");
            String mapState = hasilSplit[0];
            String mapPercent = hasilSplit[1];
            // Writing the state back into the row's shared map means the menu opened from this
            // card sees the newer state too.
            dlMap.put("state", mapState);
            holder.info1.setText(mapState); //state
            holder.info2.setText(mapPercent + "%");//percent
            if (StringUtils.equals(mapState, TukangDandaniDonlot.DOWNLOAD_FINISH)) {
                // There is no else branch because the default icon was already set above whenever
                // the stored state was not finished.
                if (thumb != null && !thumb.isEmpty()) {
                    Glide.with(context)
                            .load(thumb)
                            .override(96, 96)
                            .centerCrop()
                            .placeholder(defaultIcon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.thumb);
                }
            }
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!adSakti.showInterstitial()) {
                    // The dialog receives the same dlMap instance the row uses, so changes made to
                    // it on either side are visible to both.
                    DalogMenuneDuonlot menuDownload = new DalogMenuneDuonlot(context, dlMap, downloadDB, adSakti, fileUtils);
                    menuDownload.onDelete(new DalogMenuneDuonlot.DeleteListener() {
                        @Override
                        public void onDelete() {
                            remove(fileId, holder.getAdapterPosition());
                        }
                    });
                    menuDownload.show();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return dlList.size();
    }

    /**
     * Acts only on intents with a non-null action, which can be any of the four registered ones. A
     * missing percent extra counts as 0.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    String fid = intent.getStringExtra("fileID");
                    String state = intent.getStringExtra("state");
                    int percent = intent.getIntExtra("percent", 0);
                    mapUpdate.put(fid, state + "-" + percent);
                    updateProgress(fid);
                }
            }
        }
    };

    /**
     * Registered on the context passed to the constructor, so each adapter instance adds its own
     * receiver; destroy() removes it.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_UPDATE);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_STOP);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_START);
        intentFilter.addAction(TukangDandaniDonlot.DOWNLOAD_FINISH);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void destroy() {
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Returns the index of the first row in which any field, not just fileId, equals value, or -1
     * if no row matches.
     */
    private int getIndexOfValue(String value) {
        int i = 0;
        for (HashMap<String, String> map : dlList) {
            if (map.containsValue(value)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private void updateProgress(String fileid) {
        // Broadcasts for files not in the list are ignored. If the id is in the third row,
        // notifyItemChanged(2) rebinds just that row, which then reads mapUpdate.
        int index = getIndexOfValue(fileid);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    private void remove(String fileId, int position) {
        // The database record is deleted first, so it goes even when the list index is stale.
        downloadDB.delete(fileId);
        try {
            dlList.remove(position);
        } catch (IndexOutOfBoundsException iob) {
            notifyDataSetChanged();
        }
        // Emptying the list or removing the first row triggers a full refresh; any other position,
        // such as 3, calls notifyItemRemoved(3).
        if (getItemCount() == 0 || position == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }


}
