/*
 * Shows a ViewPager of fragments with a row of dots under it that marks the current page. initView
 * wires the back view, builds one dot per page, fills a FragAdapter from createFragments and
 * listens for page changes. Every page selection re-runs updateDots. getPageCount and createPage
 * are the only hooks a subclass overrides, so the dot count, the fragment count and the dot loop
 * always agree.
 */
package com.dallera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.adapter.FragAdapter;
import com.dallera.core.BaseFragmentActivity;
import com.dallera.fragment.ItemAnnounceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A nine-page pager of ItemAnnounceFragment pages, the announcements, with a dot indicator. It
 * shares its layout with PartNameActivity. DescriptonActivity and InstructionActivity are this
 * pager with their own page count and page fragment.
 */
public class AnnouncementsActivity extends BaseFragmentActivity {

    private TextView backButton;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    private FragAdapter adapter;
    private List<Fragment> fragments;

    @Override
    protected int getLayoutId() {
        // The layout must contain tv_menu, viewpage and root, which initView looks up by id.
        return R.layout.activity_announce;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The tv_menu view is reused as a back button that finishes this activity.
        backButton = (TextView) findViewById(R.id.tv_menu);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.str_back);

        viewPager = (ViewPager) findViewById(R.id.viewpage);
        dotsLayout = (LinearLayout) findViewById(R.id.root);
        // The dots must exist before updateDots, which reads one child of dotsLayout per page.
        initDots();
        // createFragments calls the overridable getPageCount and createPage, so a subclass decides
        // which pages the adapter gets.
        adapter = new FragAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // onPageSelected fires only when the page changes, so this call is what enables the dot
        // for page 0 at start.
        updateDots();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void preInit(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Subclasses override this. initDots adds exactly this many children to dotsLayout, and
     * updateDots indexes them from 0 to this count minus 1.
     */
    protected int getPageCount() {
        return 9;
    }

    /**
     * Called once per page and must return a new fragment each time, because createFragments gives
     * each one its own arguments Bundle.
     */
    protected Fragment createPage() {
        return new ItemAnnounceFragment();
    }

    private List<Fragment> createFragments() {
        if (fragments != null) {
            fragments.clear();
        }
        fragments = new ArrayList<>();
        // Each page receives its index under "positionId".
        for (int i = 0; i < getPageCount(); i++) {
            Fragment page = createPage();
            Bundle position = new Bundle();
            position.putInt("positionId", i);
            page.setArguments(position);
            fragments.add(page);
        }
        return fragments;
    }

    private void initDots() {
        for (int j = 0; j < getPageCount(); j++) {
            View view = new View(this);
            // Dots are 16 by 16 px, with a 20 px gap before every dot except the first.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
            if (j != 0) {
                layoutParams.leftMargin = 20;
            }
            view.setLayoutParams(layoutParams);
            // updateDots only toggles each dot's enabled state; the background is set here once.
            view.setBackgroundResource(R.drawable.selector_dot);
            dotsLayout.addView(view);
        }
    }

    private void updateDots() {
        // With nine pages and page 3 showing, dot 3 is enabled and dots 0 to 2 and 4 to 8 are
        // disabled.
        int selectId = viewPager.getCurrentItem();
        for (int i = 0; i < getPageCount(); i++) {
            // Exactly one dot is enabled: the one at the current page.
            if (i == selectId) {
                dotsLayout.getChildAt(i).setEnabled(true);
            } else {
                dotsLayout.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Only onPageSelected acts; scroll offsets and scroll states are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * A click handler keyed on the view id; initView attaches it only to tv_menu.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
