/*
 * Takes the whole pager from AnnouncementsActivity. Its two overrides alone decide the page and
 * dot count and the fragment type used for every page.
 */
package com.dallera.activity;

import android.support.v4.app.Fragment;

import com.dallera.fragment.InstructionFragment;

/**
 * An eleven-page pager of InstructionFragment pages, the instructions, with a dot indicator.
 */
public class InstructionActivity extends AnnouncementsActivity {

    @Override
    protected int getPageCount() {
        return 11;
    }

    @Override
    protected Fragment createPage() {
        return new InstructionFragment();
    }
}
