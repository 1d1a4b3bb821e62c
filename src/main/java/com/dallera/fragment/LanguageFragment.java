/*
 * Lets the user switch the app's language between Chinese and English. On opening, toggleLanguage
 * marks the row that matches the current locale. Tapping a row marks it and writes the new locale
 * into the app Resources configuration. Only if the locale actually changed does it relabel the
 * back button and broadcast "update_view", so that screens such as MenuFragment reload their text.
 */
package com.dallera.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

import java.util.Locale;

/**
 * @描述 语种切换
 */
public class LanguageFragment extends BaseFragment {
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private TextView backButton;
    private ImageView chineseImage, englishImage;
    private LinearLayout chineseLayout, englishLayout;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                case R.id.ll_chinese:
                    selectChinese();
                    break;

                case R.id.ll_english:
                    selectEnglish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_language;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        fragmentManager = getActivity().getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.back_right_in,
                R.anim.back_right_out);
        backButton = (TextView) rootView.findViewById(R.id.tv_menu);
        chineseLayout = (LinearLayout) rootView.findViewById(R.id.ll_chinese);
        englishLayout = (LinearLayout) rootView.findViewById(R.id.ll_english);
        chineseImage = (ImageView) rootView.findViewById(R.id.img_chinese);
        englishImage = (ImageView) rootView.findViewById(R.id.img_english);
        chineseLayout.setOnClickListener(clickListener);
        englishLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.str_back);
        toggleLanguage();
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 切换语言
     */
    private void switchLanguage(Locale locale) {
        // The locale is changed on the Resources configuration object itself and applied with
        // updateConfiguration, so strings loaded afterwards through these Resources use the new
        // language.
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The old locale is saved before the assignment because config is the same object being
        // changed; reading it afterwards would give the new value.
        Locale oldLocale = config.locale;
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        // Locale.equals also compares the country, so going from a Chinese locale with a region to
        // plain Locale.CHINESE counts as a change. Opening this screen under a French locale
        // selects English and also broadcasts.
        if (!oldLocale.equals(config.locale)) {
            backButton.setText(R.string.str_back);
            Intent intent = new Intent();
            intent.setAction("update_view");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * 选择中文
     */
    private void selectChinese() {
        chineseImage.setSelected(true);
        englishImage.setSelected(false);
        switchLanguage(Locale.CHINESE);
    }

    /**
     * 选择英文
     */
    private void selectEnglish() {
        chineseImage.setSelected(false);
        englishImage.setSelected(true);
        switchLanguage(Locale.ENGLISH);
    }

    /**
     * 按当前语言选中对应项
     */
    private void toggleLanguage() {
        // Called from initView, so the screen's first selection also runs switchLanguage.
        if (isChinese()) {
            selectChinese();
        } else {
            selectEnglish();
        }
    }

    /**
     * 当前语言是否为中文
     */
    private boolean isChinese() {
        // A locale whose language code ends in "zh" counts as Chinese whatever its region; every
        // other language selects English.
        return getResources().getConfiguration().locale
                .getLanguage().endsWith("zh");
    }
}
