/*
 * Shows a back button and three tutorial rows; a row click starts PlayGiftActivity with an int
 * "tutorial" extra for that row, and the back button pops the fragment back stack.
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
import com.dallera.activity.PlayGiftActivity;
import com.dallera.core.BaseFragment;

public class CourseFragment extends BaseFragment {

    private TextView backButton;
    private Intent intent;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private LinearLayout languageLayout;
    private LinearLayout bluetoothLayout;
    private LinearLayout quickStartLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // One Intent is kept for every click; setClass and putExtra overwrite its target and its
        // "tutorial" extra, so each launch carries only the latest row's code.
        intent = new Intent();
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.back_right_in, R.anim.back_right_out);

        backButton = (TextView) view.findViewById(R.id.tv_menu);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.str_back);
        languageLayout = (LinearLayout) view.findViewById(R.id.ll_choice_lanuage);
        bluetoothLayout = (LinearLayout) view.findViewById(R.id.ll_connect_bluetooth);
        quickStartLayout = (LinearLayout) view.findViewById(R.id.ll_quick_start);
        languageLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        quickStartLayout.setOnClickListener(clickListener);

    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.ll_choice_lanuage:
                    // Each row passes its own code, 16, 32 or 48, which the started activity gets
                    // under the "tutorial" key.
                    openTutorial(16);
                    break;
                case R.id.ll_connect_bluetooth:
                    openTutorial(32);
                    break;
                case R.id.ll_quick_start:
                    openTutorial(48);
                    break;
            }
        }
    };

    private void openTutorial(int id) {
        // Launched through the host activity, so the fragment must still be attached when a row is
        // clicked.
        intent.setClass(getActivity(), PlayGiftActivity.class);
        intent.putExtra("tutorial", id);
        getActivity().startActivity(intent);
    }
}
