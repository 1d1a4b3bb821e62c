/*
 * Backs a fragment pager with a caller-supplied list of fragments, one page per entry in list
 * order.
 */
package com.dallera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and rebuild its pages on each
        // notifyDataSetChanged instead of keeping them in place.
        return POSITION_NONE;
    }

}
