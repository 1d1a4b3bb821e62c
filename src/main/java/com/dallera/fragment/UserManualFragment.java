/*
 * Presents a menu of five manual sections, each opening its own activity, plus a back label that
 * pops the fragment back stack. initView looks up the views and sends every click to one shared
 * listener, which picks the action by view id. Each open method points the same reusable Intent at
 * a different activity class before starting it.
 */
package com.dallera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.activity.AnnouncementsActivity;
import com.dallera.activity.DescriptonActivity;
import com.dallera.activity.InstructionActivity;
import com.dallera.activity.PartNameActivity;
import com.dallera.activity.StandardActivity;
import com.dallera.core.BaseFragment;

public class UserManualFragment extends BaseFragment {
    private TextView menuView;

    private LinearLayout announcementsLayout, partNameLayout, instructionsLayout, standardLayout, descriptionLayout;
    /**
     * One Intent is shared by all the open methods. setClass replaces its target each time, so
     * only the class set just before startActivity matters.
     */
    private Intent intent;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_manual;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        intent = new Intent();
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        //设置transaction动画效果块
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.back_right_in,
                R.anim.back_right_out);
        menuView = (TextView) view.findViewById(R.id.tv_menu);
        // The shared toolbar label is shown and relabelled with the back text. Its clicks go
        // through the same listener as the menu rows.
        menuView.setOnClickListener(clickListener);
        menuView.setVisibility(View.VISIBLE);
        menuView.setText(R.string.str_back);
        announcementsLayout = (LinearLayout) view.findViewById(R.id.ll_announcements);
        partNameLayout = (LinearLayout) view.findViewById(R.id.ll_partname);
        instructionsLayout = (LinearLayout) view.findViewById(R.id.ll_instructions);
        standardLayout = (LinearLayout) view.findViewById(R.id.ll_standard);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.ll_descripton);
        announcementsLayout.setOnClickListener(clickListener);
        partNameLayout.setOnClickListener(clickListener);
        instructionsLayout.setOnClickListener(clickListener);
        standardLayout.setOnClickListener(clickListener);
        descriptionLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Routes clicks by view id: each of the five rows starts an activity, and tv_menu pops the
     * activity's fragment back stack to return to the previous fragment. Ids with no matching case
     * do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_announcements:
                    openAnnouncements();
                    break;
                case R.id.ll_partname:
                    openPartName();
                    break;
                case R.id.ll_instructions:
                    openInstructions();
                    break;
                case R.id.ll_standard:
                    openStandard();
                    break;
                case R.id.ll_descripton:
                    openDescription();
                    break;
                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };

    /**
     * 打开声明
     */
    private void openAnnouncements() {
        // getActivity() is used as the package context here. This relies on the click arriving
        // while the fragment is still attached, which holds for clicks on its own views.
        intent.setClass(getActivity(), AnnouncementsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开零件名称
     */
    private void openPartName() {
        intent.setClass(getActivity(), PartNameActivity.class);
        startActivity(intent);
    }

    /**
     * 打开使用说明
     */
    private void openInstructions() {
        intent.setClass(getActivity(), InstructionActivity.class);
        startActivity(intent);
    }

    /**
     * 打开标准使用
     */
    private void openStandard() {
        intent.setClass(getActivity(), StandardActivity.class);
        startActivity(intent);
    }

    /**
     * 打开产品说明
     */
    private void openDescription() {
        intent.setClass(getActivity(), DescriptonActivity.class);
        startActivity(intent);
    }
}
