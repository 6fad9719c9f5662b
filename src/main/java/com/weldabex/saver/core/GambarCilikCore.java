/*
 * Prepares the header of the collapsing-toolbar screens. matchWidth scales a bitmap to the screen
 * width. setAppBarOffset moves the app bar to the middle of its scroll range. setPalette sets the
 * title and then tints the app bar, the content scrim and the status bar scrim once colours have
 * been pulled from the bitmap in the background.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.weldabex.saver.R;

/**
 * Fits the header picture of the collapsing screens and colours their bars from it.
 */
public class GambarCilikCore {
    private final Context context;

    public GambarCilikCore(Context context) {
        this.context = context;
    }

    /**
     * Scrolls the app bar half way up, so a tall picture shows its middle rather than its top.
     */
    public void setAppBarOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            // A negative offset scrolls the bar up: with a total scroll range of 400 px the offset
            // becomes -200. requestLayout makes the new offset show. When the layout has no
            // Behavior, nothing changes.
            behavior.setTopAndBottomOffset(-appBarLayout.getTotalScrollRange() / 2);
            coordinatorLayout.requestLayout();
        }
    }

    public Bitmap matchWidth(Bitmap bitmap) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // This keeps the aspect ratio: a 500x250 bitmap on a 1080 px wide screen becomes 1080x540.
        // The float cast stops integer division from truncating before the rounding.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void setPalette(Bitmap bitmap, final AppBarLayout appBarLayout, final CollapsingToolbarLayout collapsingToolbarLayout, final String title) {
        collapsingToolbarLayout.setTitle(title);
        // generate works off the main thread and calls back on it, so the colours appear a moment
        // after the title.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // The muted swatch falls back to warnaUtama when the picture yields none. The
                // status bar then uses the dark muted swatch, which falls back to that same
                // colour.
                int color = palette.getMutedColor(ContextCompat.getColor(context, R.color.warnaUtama));
                appBarLayout.setBackgroundColor(color);
                collapsingToolbarLayout.setContentScrimColor(color);
                collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(color));
            }
        });
    }
}
