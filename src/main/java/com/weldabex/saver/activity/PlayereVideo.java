package com.weldabex.saver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdSize;
import com.weldabex.saver.R;
import com.weldabex.saver.core.IklaneAturan;
import com.weldabex.saver.core.TukangGaeWarna;
import com.weldabex.saver.core.TulisanDrawable;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.apache.commons.lang3.StringUtils;

public class PlayereVideo extends AppCompatActivity {

    private Resources res;
    private Context context;
    private Window window;
    private ActionBar actionBar;
    private ImageView background;
    private LinearLayout adView;
    private CircularProgressBar progressBar;
    private IklaneAturan adSakti;
    /**
     * Stays null when dataUrl is absent or empty, which is why onDestroy checks it before
     * releasing.
     */
    private SimpleExoPlayer player;
    private boolean isUri = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pidio_player);

        context = this;
        res = getResources();
        window = getWindow();
        // Keeps the display awake for as long as this window is shown, so long videos are not cut
        // off by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        background = (ImageView) findViewById(R.id.gambarePlayere);
        progressBar = (CircularProgressBar) findViewById(R.id.prosesBarbar);

        // Preload ads
        adView = (LinearLayout) findViewById(R.id.iklanBenCepetSugeh);
        // The banner and the interstitial are started here so that an interstitial may already be
        // loaded when showAds runs at the end of playback or on leaving.
        adSakti = new IklaneAturan(this);
        adSakti.banner(adView, AdSize.SMART_BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adSakti.loadInterstitial();

        Intent intent = getIntent();
        final String dataUrl = intent.getStringExtra("dataUrl");

        // A null or empty address skips all player setup and goes to the final else, so player
        // stays null.
        if (dataUrl != null && !dataUrl.isEmpty()) {

            if (StringUtils.startsWith(dataUrl, "file://")) isUri = true;

            // Set initial color
            TukangGaeWarna generator = TukangGaeWarna.MATERIAL;
            // Until the thumbnail arrives, the backdrop is a rectangle of one random colour with
            // empty text, and it stays that way if the thumbnail never loads.
            int warna = generator.getRandomColor();
            TulisanDrawable drawable = TulisanDrawable.builder().buildRect("", warna);
            background.setImageDrawable(drawable);

            // Download bitmap
            String dataThumb = intent.getStringExtra("dataThumb");
            String dataTitle = intent.getStringExtra("dataTitle");
            setInfo(dataTitle);
            setThumb(dataThumb);

            // Create a default TrackSelector
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive selection reads the bandwidth meter's estimate to pick among the available
            // track qualities.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            // Bind the player to the view.
            SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.playerPiew);
            playerView.setUseController(true);
            playerView.requestFocus();
            playerView.setPlayer(player);

            // Produces DataSource instances through which media data is loaded.
            MediaSource videoSource = null;
            // Both branches build their sources from this same Uri, so the address must be a full
            // URI with its scheme.
            final Uri uriVideo = Uri.parse(dataUrl);
            if (isUri) {
                try {
                    // The file is opened here, before the player gets a source, so a missing or
                    // unreadable file throws FileDataSourceException now; videoSource then stays
                    // null and the activity shows the error and closes. The check's handle is
                    // closed again, for the player opens the source itself.
                    final DataSpec dataSpec = new DataSpec(uriVideo);
                    final FileDataSource fileDataSource = new FileDataSource();
                    fileDataSource.open(dataSpec);
                    fileDataSource.close();

                    // Every call hands back the single instance checked above rather than a new
                    // one.
                    DataSource.Factory factory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return fileDataSource;
                        }
                    };

                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // The null handler and listener mean the source reports no load events of its
                    // own, and load failures reach the app only through onPlayerError.
                    videoSource = new ExtractorMediaSource(uriVideo, factory, extractorsFactory, null, null);
                } catch (FileDataSource.FileDataSourceException e) {
                    e.printStackTrace();
                }
            } else {
                DefaultBandwidthMeter httpBandwidthMeter = new DefaultBandwidthMeter();
                // The factory gets a user agent built from the app's name and "Android", connect
                // and read timeouts of 50000 ms each, and true so redirects may switch between
                // http and https.
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                        Util.getUserAgent(this, "Android"), httpBandwidthMeter, 50000, 50000, true);
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(uriVideo, dataSourceFactory, extractorsFactory, null, null);
            }

            if (videoSource != null) {
                // prepare starts loading, and setPlayWhenReady(true) lets playback begin as soon
                // as enough data is buffered.
                player.prepare(videoSource);

                // Start playback.
                player.setPlayWhenReady(true);

                // Add a listener to player
				player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // Only buffering, ready and ended are handled: the spinner is visible
                        // while buffering and hidden once ready, and the idle state changes
                        // nothing.
                        switch (playbackState) {
                            case ExoPlayer.STATE_BUFFERING:
                                progressBar.setVisibility(View.VISIBLE);
                                break;
                            case ExoPlayer.STATE_READY:
                                progressBar.setVisibility(View.GONE);
                                break;
                            case ExoPlayer.STATE_ENDED:
                                // With no interstitial, the player is released and the activity
                                // closes; when one shows, the player is stopped instead and the
                                // activity stays open behind the ad.
                                if (!showAds()) {
                                    finishPlaying();
                                    finish();
                                } else {
                                    player.stop();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                        // The player's error message fills the placeholder of the seng_muter_error
                        // string, and playerError then closes the activity.
                        playerError(res.getString(R.string.seng_muter_error, error.getMessage()));
                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }
                });
            } else {
                // Reached when opening the local file threw, so no source was built.
                playerError(res.getString(R.string.seng_muter_error, "Source null or empty"));
            }
        } else {
            // Reached when no usable dataUrl was passed.
            playerError(res.getString(R.string.seng_muter_error, "Source null or empty"));
        }
    }

    /**
     * A null or empty title leaves the action bar's current title in place.
     */
    private void setInfo(final String info) {
        if (info != null && !info.isEmpty()) {
            actionBar.setTitle(info);
        }
    }

    private void setThumb(final String thumb) {
        if (thumb != null && !thumb.isEmpty()) {
            // Glide calls onResourceReady on the main thread once the image is decoded, and a
            // failed load never calls it, so the placeholder stays.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        setUI(resource);
                    }
                }
            };
            // Glide.with(this) ties the request to this activity's lifecycle, so the load stops
            // when the activity is destroyed.
            Glide.with(this).load(thumb).asBitmap().into(target);
        }
    }

    public void setUI(Bitmap bitmap) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // A radius of 25 is the largest that ScriptIntrinsicBlur accepts, giving the strongest
            // blur; below KitKat the bitmap is shown unblurred.
            background.setImageBitmap(blurImage(bitmap, 25));
        } else {
            background.setImageBitmap(bitmap);
        }
        // The backdrop fades from full to half opacity over 1000 ms, and setFillAfter keeps it at
        // 0.5 afterwards so the player stands out against it.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
        alpha.setDuration(1000);
        alpha.setFillAfter(true);
        background.startAnimation(alpha);

        // Palette works on a background thread and calls onGenerated on the main thread, where the
        // action bar and window may be changed.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                // Black is the fallback when the image has no muted swatch.
                int color = palette.getMutedColor(ContextCompat.getColor(context, android.R.color.black));
                // The RGB channels are kept and only alpha is scaled by 0.9; for an opaque colour,
                // 255 × 0.9 = 229.5 rounds to 230.
                int statusColor = Color.argb(Math.round((float) Color.alpha(color) * 0.9F), Color.red(color), Color.green(color), Color.blue(color));
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
                // Status and navigation bar colours can only be set from Lollipop on, so older
                // devices tint just the action bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusColor);
                    window.setNavigationBarColor(statusColor);
                }
            }
        });
    }

    private Bitmap blurImage(Bitmap input, float radius) {
        // The output bitmap must match the input size, and ARGB_8888 gives the 4 bytes per pixel
        // that the U8_4 element expects; the input, decoded as RGB_565 by default, is copied to it.
        Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);

        // A new RenderScript context is made on each call and destroyed after the copy, so no
        // native resources outlive the blur.
        RenderScript rsScript = RenderScript.create(this);
        Allocation alloc = Allocation.createFromBitmap(rsScript, input.copy(Bitmap.Config.ARGB_8888, false));
        Allocation outAlloc = Allocation.createFromBitmap(rsScript, result);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
        blur.setInput(alloc);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        // The blur writes into outAlloc, and copyTo then moves those pixels back into the result
        // bitmap.
        blur.forEach(outAlloc);

        outAlloc.copyTo(result);
        rsScript.destroy();
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives the whole screen to the video by hiding the status bar, the action bar
        // and the ad, and portrait reverses each step; any other orientation value changes
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionBar.hide();
            adView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            actionBar.show();
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when an interstitial was shown, and in that case playback is paused, not
     * stopped, so its position is kept; every caller finishes the activity only when this returns
     * false.
     */
    private boolean showAds() {

        boolean isShow = false;
        if (adSakti.showInterstitial()) {
            player.setPlayWhenReady(false);
            isShow = true;
        }
        return isShow;
    }

    /**
     * Pausing, then stopping, then releasing frees the decoders and network connections; after
     * release the player cannot be used again, and onDestroy releases it a second time.
     */
    private void finishPlaying() {

        player.setPlayWhenReady(false);
        player.stop();
        player.release();
    }

    /**
     * Used both from the player listener and from onCreate when no source could be built, so the
     * toast stays up after the activity closes.
     */
    public void playerError(String message) {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onDestroy() {
        // The ads are torn down before the player, and the player is released only if onCreate
        // created one.
        adSakti.destroy();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled in onCreate acts like Back, and the event counts as handled
                // whether or not an ad was shown.
                if (!showAds()) {
                    finishPlaying();
                    finish();
                }
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the activity closes only through the explicit
        // finish when no interstitial is shown.
        if (!showAds()) {
            finishPlaying();
            finish();
        }
    }
}
