/*
 * Reuses AnnouncementsActivity's pager, dots and back button, and changes only how many pages
 * there are and which fragment fills each one.
 */
package com.dallera.activity;

import android.support.v4.app.Fragment;

import com.dallera.fragment.DescriptonFragment;

/**
 * A seven-page pager of DescriptonFragment pages, the product description, with a dot indicator.
 */
public class DescriptonActivity extends AnnouncementsActivity {

    @Override
    protected int getPageCount() {
        return 7;
    }

    @Override
    protected Fragment createPage() {
        return new DescriptonFragment();
    }
}
