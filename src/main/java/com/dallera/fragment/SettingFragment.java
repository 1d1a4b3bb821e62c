/*
 * Shows a device status panel of five lamp icons, a fan icon and a noise icon, plus two seek bars
 * for mute and strong wind speed, and keeps them in step with system broadcasts. While resumed it
 * listens for power and wind-mode results. A power-open broadcast carries a hex status string that
 * is checked, compared with the last one and decoded bit by bit into icon images. Power-close
 * resets the icons, and the mode results decide which seek bar is enabled. Moving an enabled seek
 * bar sends its progress out as a broadcast of its own.
 */
package com.dallera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;
import com.dallera.utils.HexConverter;

public class SettingFragment extends BaseFragment {

    /**
     * These views are set in initView, and every icon change made by the receiver assumes initView
     * has already run.
     */
    private ImageView lamp0, lamp1, lamp2, lamp3, lamp4, fanIcon, noiseIcon;
    private TextView menuView;
    private SeekBar muteSeekBar, strongWindSeekBar;
    /**
     * Holds the status string last handed to updateLampStatus. Because it starts empty, the first
     * valid power-open status is always drawn, and repeats of the same string are skipped.
     */
    private String lastStatusData = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        lamp0 = (ImageView) view.findViewById(R.id.imageView0);
        lamp1 = (ImageView) view.findViewById(R.id.imageView1);
        lamp2 = (ImageView) view.findViewById(R.id.imageView2);
        lamp3 = (ImageView) view.findViewById(R.id.imageView3);
        lamp4 = (ImageView) view.findViewById(R.id.imageView4);
        fanIcon = (ImageView) view.findViewById(R.id.imageView5);
        noiseIcon = (ImageView) view.findViewById(R.id.imageView6);
        menuView = (TextView) view.findViewById(R.id.tv_menu);
        muteSeekBar = (SeekBar) view.findViewById(R.id.sb_mute);
        strongWindSeekBar = (SeekBar) view.findViewById(R.id.sb_strong_wind);
        // Both bars stay disabled until a wind-mode success broadcast enables one of them.
        muteSeekBar.setEnabled(false);
        strongWindSeekBar.setEnabled(false);
        menuView.setVisibility(View.VISIBLE);
        // The menu label acts as a back button, popping the top transaction off the activity's
        // fragment back stack.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();//返回栈的实现
            }
        });
        // Progress runs 0 to 101 on the mute bar and 0 to 13 on the strong-wind bar, and each
        // value is sent unchanged as the broadcast extra.
        muteSeekBar.setMax(101);
        muteSeekBar.setOnSeekBarChangeListener(seekBarListener);
        strongWindSeekBar.setMax(13);
        strongWindSeekBar.setProgress(13);//最大的
        // The listener is attached after setProgress(13), so that starting value is not broadcast.
        // Attaching it earlier would send set_strong_wind_speed with 13 as soon as the view is
        // built.
        strongWindSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Unregistering a receiver that was never
        // registered throws, so the two calls must stay in matching lifecycle callbacks.
        unregisterStatusReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();
    }

    /**
     * Reacts to every progress change, whether it comes from the user or from code, since fromUser
     * is not checked. The view id picks which action and extra name are used.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_mute:
                    sendWindSpeed("set_mute_wind_speed", "MuteWind", progress);
                    break;
                case R.id.sb_strong_wind:
                    sendWindSpeed("set_strong_wind_speed", "StrongWind", progress);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Broadcasts the given action with a single int extra, keyed by speedFlag. For example, the
     * mute bar at 40 sends set_mute_wind_speed with MuteWind = 40.
     */
    private void sendWindSpeed(String action, String speedFlag, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra(speedFlag, progress);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 注册广播
     */
    private void registerStatusReceiver() {
        // Only these five actions reach statusReceiver, so a new action must be added here as well
        // as handled in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_success_power_close");
        filter.addAction("light_success_power_open");
        filter.addAction("set_mute_wind_success");
        filter.addAction("set_auto_wind_success");
        filter.addAction("set_strong_wind_success");
        getActivity().registerReceiver(statusReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterStatusReceiver() {
        getActivity().unregisterReceiver(statusReceiver);
    }

    /**
     * 状态广播接收者
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if ("light_success_power_open".equals(action)) {
                String data = intent.getStringExtra("data");
                if (!isStatusDataValid(data)) return;
                // Identical status strings are dropped, so a repeated broadcast does not redraw
                // the icons.
                if (!(lastStatusData.equals(data))) {
                    lastStatusData = data;
                    updateLampStatus(data);//获取是哪一个灯灭了
                }
            } else if ("light_success_power_close".equals(action)) {
                // lastStatusData is cleared with the icons, so the next status is drawn again.
                lastStatusData = "";
                muteSeekBar.setEnabled(false);
                strongWindSeekBar.setEnabled(false);
                resetIcons();
            } else if ("set_mute_wind_success".equals(action)) {
                muteSeekBar.setEnabled(true);
                strongWindSeekBar.setEnabled(false);
            } else if ("set_auto_wind_success".equals(action)) {
                muteSeekBar.setEnabled(false);
                strongWindSeekBar.setEnabled(false);
            } else if ("set_strong_wind_success".equals(action)) {
                muteSeekBar.setEnabled(false);
                strongWindSeekBar.setEnabled(true);
            }
        }
    };

    /**
     * Accepts only a non-null string of at least 38 characters whose characters 20 to 23 are four
     * hex digits and 36 to 37 are two hex digits. These are exactly the ranges updateLampStatus
     * cuts out, so its substring calls cannot run past the end.
     */
    private static boolean isStatusDataValid(String data) {
        if (data == null || data.length() < 38) return false;
        return data.substring(20, 24).matches("[0-9a-fA-F]{4}")
                && data.substring(36, 38).matches("[0-9a-fA-F]{2}");
    }

    /**
     * 根据状态数据更新灯、风扇和噪音图标
     */
    private void updateLampStatus(String data) {
        Log.i("SettingFragment", data);
        //获取一些字符串
        String theTenData = data.substring(20, 22);//10
        String theElevenData = data.substring(22, 24);//11
        String theEighteenData = data.substring(36, 38);//18
        Log.i("SettingFragment", "theTenData" + HexConverter.hexToBinary(theTenData));
        Log.i("SettingFragment", "theElevenData" + HexConverter.hexToBinary(theElevenData));
        Log.i("SettingFragment", "theEighteenData" + HexConverter.hexToBinary(theEighteenData));

        String tenBits = HexConverter.hexToBinary(theTenData);
        String eighteenBits = HexConverter.hexToBinary(theEighteenData);
        String elevenBits = HexConverter.hexToBinary(theElevenData);
        // If any conversion is null or shorter than eight characters, the icons are left as they
        // are. lastStatusData has already been updated, so the same string will not be tried
        // again.
        if (tenBits == null || tenBits.length() < 8
                || eighteenBits == null || eighteenBits.length() < 8
                || elevenBits == null || elevenBits.length() < 8) {
            return;
        }
        // Character 0 of each bit string is read as bit a and character 7 as bit h. Byte 10's bits
        // h, g, f, e and d choose the lit image for lamp0 to lamp4, and its bit c chooses the
        // working fan image.
        String aBit10 = tenBits.substring(0, 1);
        String bBit10 = tenBits.substring(1, 2);
        String cBit10 = tenBits.substring(2, 3);
        String dBit10 = tenBits.substring(3, 4);
        String eBit10 = tenBits.substring(4, 5);
        String fBit10 = tenBits.substring(5, 6);
        String gBit10 = tenBits.substring(6, 7);
        String hBit10 = tenBits.substring(7, 8);

        String hBit18 = eighteenBits.substring(7, 8);
        String gBit18 = eighteenBits.substring(6, 7);

        // Bit a of byte 11 selects between the two drawing branches below. Its bits h to d give
        // each lamp's fallback image in the second branch.
        String aBit11 = elevenBits.substring(0, 1);
        String bBit11 = elevenBits.substring(1, 2);
        String cBit11 = elevenBits.substring(2, 3);
        String dBit11 = elevenBits.substring(3, 4);
        String eBit11 = elevenBits.substring(4, 5);
        String fBit11 = elevenBits.substring(5, 6);
        String gBit11 = elevenBits.substring(6, 7);
        String hBit11 = elevenBits.substring(7, 8);

        // With bit a of byte 11 set, each lamp shows its lit image when its byte-10 bit is 1 and
        // b_60 otherwise. The noise icon is not changed in this branch.
        if (!TextUtils.isEmpty(aBit11) && "1".equals(aBit11)) {
            if (!TextUtils.isEmpty(hBit10) && "1".equals(hBit10)) {
                lamp0.setImageResource(R.mipmap.blub_yellow);
            } else {
                lamp0.setImageResource(R.mipmap.b_60);
            }
            if (!TextUtils.isEmpty(gBit10) && "1".equals(gBit10)) {
                lamp1.setImageResource(R.mipmap.blub_165_n);
            } else {
                lamp1.setImageResource(R.mipmap.b_60);
            }
            if (!TextUtils.isEmpty(fBit10) && "1".equals(fBit10)) {
                lamp2.setImageResource(R.mipmap.blub_365l);
            } else {
                lamp2.setImageResource(R.mipmap.b_60);
            }
            if (!TextUtils.isEmpty(eBit10) && "1".equals(eBit10)) {
                lamp3.setImageResource(R.mipmap.blub_365r);
            } else {
                lamp3.setImageResource(R.mipmap.b_60);
            }
            if (!TextUtils.isEmpty(dBit10) && "1".equals(dBit10)) {
                lamp4.setImageResource(R.mipmap.blub_blue);
            } else {
                lamp4.setImageResource(R.mipmap.b_60);
            }
            if (!TextUtils.isEmpty(cBit10) && "1".equals(cBit10)) {
                fanIcon.setImageResource(R.mipmap.self_test_fan);
            } else {
                fanIcon.setImageResource(R.mipmap.selftest_faninvalid);
            }
        } else {
            // Otherwise each lamp has three states: its lit image if its byte-10 bit is 1, else
            // b_60 if the same bit of byte 11 is 1, else b_30. For example, tenBits 00000000 and
            // elevenBits 00000001 give lamp0 b_60 and lamps 1 to 4 b_30.
            if (!TextUtils.isEmpty(hBit10) && "1".equals(hBit10)) {
                lamp0.setImageResource(R.mipmap.blub_yellow);//如果是1
            } else if (!TextUtils.isEmpty(hBit11) && "1".equals(hBit11)) {
                lamp0.setImageResource(R.mipmap.b_60);
            } else {
                lamp0.setImageResource(R.mipmap.b_30);
            }
            if (!TextUtils.isEmpty(gBit10) && "1".equals(gBit10)) {
                lamp1.setImageResource(R.mipmap.blub_165_n);
            } else if (!TextUtils.isEmpty(gBit11) && "1".equals(gBit11)) {
                lamp1.setImageResource(R.mipmap.b_60);
            } else {
                lamp1.setImageResource(R.mipmap.b_30);
            }
            if (!TextUtils.isEmpty(fBit10) && "1".equals(fBit10)) {
                lamp2.setImageResource(R.mipmap.blub_365l);
            } else if (!TextUtils.isEmpty(fBit11) && "1".equals(fBit11)) {
                lamp2.setImageResource(R.mipmap.b_60);
            } else {
                lamp2.setImageResource(R.mipmap.b_30);
            }
            if (!TextUtils.isEmpty(eBit10) && "1".equals(eBit10)) {
                lamp3.setImageResource(R.mipmap.blub_365r);
            } else if (!TextUtils.isEmpty(eBit11) && "1".equals(eBit11)) {
                lamp3.setImageResource(R.mipmap.b_60);
            } else {
                lamp3.setImageResource(R.mipmap.b_30);
            }
            if (!TextUtils.isEmpty(dBit10) && "1".equals(dBit10)) {
                lamp4.setImageResource(R.mipmap.blub_blue);
            } else if (!TextUtils.isEmpty(dBit11) && "1".equals(dBit11)) {
                lamp4.setImageResource(R.mipmap.b_60);
            } else {
                lamp4.setImageResource(R.mipmap.b_30);
            }
            if (!TextUtils.isEmpty(cBit10) && "1".equals(cBit10)) {
                fanIcon.setImageResource(R.mipmap.self_test_fan);
            } else {
                fanIcon.setImageResource(R.mipmap.selftest_faninvalid);
            }
            // The noise icon follows bit h of byte 18 and is set only in this branch.
            if (!TextUtils.isEmpty(hBit18) && "1".equals(hBit18)) {
                noiseIcon.setImageResource(R.mipmap.noise);
            } else {
                noiseIcon.setImageResource(R.mipmap.noise_dis);
            }
        }
    }

    /**
     * Used on power-close: every lamp gets b_60, the fan gets its invalid image and the noise icon
     * is disabled.
     */
    private void resetIcons() {
        lamp0.setImageResource(R.mipmap.b_60);
        lamp1.setImageResource(R.mipmap.b_60);
        lamp2.setImageResource(R.mipmap.b_60);
        lamp3.setImageResource(R.mipmap.b_60);
        lamp4.setImageResource(R.mipmap.b_60);
        fanIcon.setImageResource(R.mipmap.selftest_faninvalid);
        noiseIcon.setImageResource(R.mipmap.noise_dis);
    }

}
