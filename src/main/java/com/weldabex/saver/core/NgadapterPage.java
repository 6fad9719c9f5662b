/*
 * Serves fragments from the given list by index. The list is kept as passed, so its order sets the
 * page order.
 */
package com.weldabex.saver.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the tab fragments in the order given.
 */
public class NgadapterPage extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public NgadapterPage(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
