/*
 * A small dialog that shows one item's title and offers to play it as video or as audio. Each
 * option starts the matching player activity with dataUrl, dataThumb and dataTitle extras and then
 * closes the dialog. The video option and its divider view are hidden when no MP4 URL was given;
 * the audio option always stays visible.
 */
package com.weldabex.saver.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weldabex.saver.R;
import com.weldabex.saver.activity.PlayereMusik;
import com.weldabex.saver.activity.PlayereVideo;

public class DalogMenuMuter extends Dialog {

    private final Context context;
    private final String shortTermRenderedUrl;
    private final String videoRenderedMp4Url;
    private final String title;
    private final String thumb;

    public DalogMenuMuter(@NonNull Context context, String title, String shortTermRenderedUrl, String videoRenderedMp4Url, String thumb) {
        super(context);
        this.context = context;
        this.title = title;
        this.thumb = thumb;
        this.shortTermRenderedUrl = shortTermRenderedUrl;
        this.videoRenderedMp4Url = videoRenderedMp4Url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bantuan_menu_muter);
        TextView judul = (TextView) findViewById(R.id.judul);
        TextView play_video = (TextView) findViewById(R.id.muterPidio);
        TextView play_audio = (TextView) findViewById(R.id.muter_suoro);
        View view_play_video = findViewById(R.id.piew_muter_video);
        judul.setText(title);

        //hide video button
        if (videoRenderedMp4Url.isEmpty()) {
            play_video.setVisibility(View.GONE);
            view_play_video.setVisibility(View.GONE);
        }

        //play video clicked
        play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayereVideo.class);
                intent.putExtra("dataUrl", videoRenderedMp4Url);
                intent.putExtra("dataThumb", thumb);
                intent.putExtra("dataTitle", title);
                context.startActivity(intent);
                // The dialog is dismissed only after the activity is started, so it does not stay
                // open behind the player.
                dismiss();
            }
        });

        //play audio clicked
        play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayereMusik.class);
                // The audio player gets shortTermRenderedUrl, while the video player gets the MP4
                // URL; thumb and title are the same for both.
                intent.putExtra("dataUrl", shortTermRenderedUrl);
                intent.putExtra("dataThumb", thumb);
                intent.putExtra("dataTitle", title);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
