/*
 * Plays one tutorial animation in a MyGiftView, chosen by the int extra "tutorial" of the
 * launching intent, while the top text works as a back button that finishes the activity.
 */
package com.dallera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseActivity;
import com.dallera.utils.view.MyGiftView;

public class PlayGiftActivity extends BaseActivity {

    private MyGiftView gifView;
    private TextView backButton;

    /**
     * 0x30, 0x10 and 0x20 select the quick start, language and pairing resources; any other value,
     * including the 0 returned when the extra is missing, leaves the view without a movie.
     */
    private void showTutorial(int flag) {
        switch (flag) {
            case 0X30:
                gifView.setMovieResource(R.raw.quict_start);
                break;
            case 0X10:
                gifView.setMovieResource(R.raw.select_language);
                break;
            case 0X20:
                gifView.setMovieResource(R.raw.bluetooth_pairing);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void preInit(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        gifView = (MyGiftView) findViewById(R.id.img_gif);
        backButton = (TextView) findViewById(R.id.tv_menu);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(getString(R.string.str_back));
        Intent intent = getIntent();
        int flag = intent.getIntExtra("tutorial", 0);
        showTutorial(flag);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewReady() {

    }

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
