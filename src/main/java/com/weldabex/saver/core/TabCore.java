/*
 * Chooses a TabLayout mode once the layout is measured: tabs narrower than the screen are
 * stretched as fixed tabs, and wider ones scroll.
 */
package com.weldabex.saver.core;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

public class TabCore {
private final Activity activity;

    public TabCore(Activity activity) {
        this.activity = activity;
    }
    public void fixed(TabLayout tabLayout) {
        // Posting defers the width check until after layout, when getWidth holds the measured
        // width; with a null activity nothing happens.
        if(activity!=null)tabLayout.post(runnable(tabLayout));
    }
    private Runnable runnable(TabLayout tabLayout) {
        return new Runnable() {
            @Override
            public void run() {

                // Fixed mode with MATCH_PARENT width spreads the tabs across the full screen.
                if (tabLayout.getWidth() < activity.getResources().getDisplayMetrics().widthPixels) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    ViewGroup.LayoutParams mParams = tabLayout.getLayoutParams();
                    mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabLayout.setLayoutParams(mParams);
                } else {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        };
    }
}
