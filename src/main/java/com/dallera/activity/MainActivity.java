/*
 * Main screen that finds, connects to and controls one Bluetooth LE device through
 * BluetoothController, and shows the state the device reports. initData creates the controller,
 * starts a scan and installs blueCallbackImpl. The callbacks then set connectState, the power icon
 * level and the device name, and a power-open response goes to handleResponse, which picks the
 * running animation, a fault view or a pollution result. The click listener reads the same
 * connectState to decide whether power and mode commands are sent. Menu and setting screens open
 * as fragments on a back stack, and Back on the bare main screen goes through a two-press exit.
 */
package com.dallera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallera.R;
import com.dallera.core.BaseFragmentActivity;
import com.dallera.fragment.MenuFragment;
import com.dallera.fragment.SettingFragment;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.HexConverter;

/**
 * Main control operation interface
 */
public class MainActivity extends BaseFragmentActivity {

    private TextView menuText;
    private TextView settingText;
    private TextView testResultText;
    private TextView deviceNameText;

    private RelativeLayout wholeLayout;
    private ImageView powerImage;
    private ImageView muteImage;
    private ImageView autoImage;
    private ImageView strongImage;
    private ImageView qualityImage;
    private ImageView mWrongImage;
    private ImageView deviceNotFoundImage;
    private ImageView mainPicImage;
    private View colorView;

    private AnimationDrawable qualityAnim;
    private AnimationDrawable colorAnim;

    private int retryCount = 0;
    /**
     * Set by handleResponse to characters 12-13 of the last power-open response; parsed as hex, it
     * picks the pollution result.
     */
    private String modeCode;
    /**
     * Set by handleResponse to characters 22-23 of the last power-open response; its binary form
     * decides between running, fault and normal views.
     */
    private String statusCode;
    private BluetoothController blueController;
    /**
     * Static, so the armed state is shared by every instance of this activity; exitHandler clears
     * it after the first Back press.
     */
    private static boolean exitArmed = false;
    /**
     * Starts as DISCONNECT, so power taps do nothing until a callback reports the light open or
     * closed, and mode taps need CONNECT.
     */
    private ConnectState connectState = ConnectState.DISCONNECT;

    /**
     * One listener serves the menu and setting texts and all four buttons, dispatching on the view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_setting:
                    openSetting();
                    break;
                case R.id.tv_menu:
                    openMenu();
                    break;
                case R.id.img_power:
                    onPowerClick();
                    break;
                case R.id.img_mute:
                    // Mode commands are sent only while connected. The button images are not
                    // changed here; they turn green only when onMuteWindSet, onAutoWindSet
                    // or onStrongWindSet reports back.
                    if (connectState == ConnectState.CONNECT) {
                        blueController.sendUnBlueLight();
                    }
                    break;
                case R.id.img_auto:
                    if (connectState == ConnectState.CONNECT) {
                        blueController.setAutoWind();
                    }
                    break;
                case R.id.img_strong:
                    if (connectState == ConnectState.CONNECT) {
                        blueController.setStrongWind();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        wholeLayout = (RelativeLayout) findViewById(R.id.rel_whole_view);
        powerImage = (ImageView) findViewById(R.id.img_power);
        muteImage = (ImageView) findViewById(R.id.img_mute);
        autoImage = (ImageView) findViewById(R.id.img_auto);
        strongImage = (ImageView) findViewById(R.id.img_strong);
        qualityImage = (ImageView) findViewById(R.id.img_quality_a);
        mWrongImage = (ImageView) findViewById(R.id.img_m_wrong);
        deviceNotFoundImage = (ImageView) findViewById(R.id.img_device_not_found);
        mainPicImage = (ImageView) findViewById(R.id.img_main_pic);

        menuText = (TextView) findViewById(R.id.tv_menu);
        colorView = findViewById(R.id.tv_change_color);
        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        settingText = (TextView) findViewById(R.id.tv_setting);
        testResultText = (TextView) findViewById(R.id.tv_test_result);

        // These texts are set from resources here and set again by viewUpdateReceiver when an
        // "update_view" broadcast arrives.
        menuText.setVisibility(View.VISIBLE);
        settingText.setVisibility(View.VISIBLE);
        menuText.setText(getString(R.string.str_menu));
        settingText.setText(getString(R.string.str_set));

        // Set Listener
        menuText.setOnClickListener(clickListener);
        settingText.setOnClickListener(clickListener);
        powerImage.setOnClickListener(clickListener);
        muteImage.setOnClickListener(clickListener);
        autoImage.setOnClickListener(clickListener);
        strongImage.setOnClickListener(clickListener);

        // Set imageview's LayoutParams according to device's width
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // On a 1080 px wide screen the color view becomes a 755 px square (1080 / 1.43 = 755.2,
        // truncated by the cast) and the quality image 734 px wide (1080 / 1.47 = 734.7), with a
        // fixed height of 110 px.
        RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams((int) (screenWidth / 1.43),
                (int) (screenWidth / 1.43));
        colorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams qualityParams = new RelativeLayout.LayoutParams((int) (screenWidth / 1.47), 110);
        qualityParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorView.setLayoutParams(colorParams);
        qualityImage.setLayoutParams(qualityParams);
        Log.i("MainActivity", screenWidth + "");
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void preInit(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        // Receivers are registered and Bluetooth is initialised before the scan starts; the view
        // receiver registered here is removed in onDestroy, and the callback is installed last.
        blueController = new BluetoothController();
        blueController.registerReceivers(this);
        blueController.initBluetooth(this);
        blueController.scanLeDevice(true);
        registerViewReceiver();
        blueController.setCallback(blueCallbackImpl);
    }

    // Open the menu fragment
    public void openMenu() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // These four animations are openSetting's with the enter/exit pair and the pop pair
        // swapped.
        transaction.setCustomAnimations(R.anim.back_right_in, R.anim.back_right_out, R.anim.push_left_in, R.anim.push_left_out);
        // A fragment already registered under "menu" is reused, and replace removes whatever
        // fragment fl_container held.
        MenuFragment menuFragment = (MenuFragment) manager.findFragmentByTag("menu");
        transaction.replace(R.id.fl_container, menuFragment == null ? new MenuFragment() : menuFragment, "menu");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    // Open the setting fragment
    public void openSetting() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.back_right_in, R.anim.back_right_out);
        // The fragment tagged "setting" is reused when present; unlike openMenu, no transition
        // style is set.
        SettingFragment settingFragment = (SettingFragment) manager.findFragmentByTag("setting");
        transaction.replace(R.id.fl_container, settingFragment == null ? new SettingFragment() : settingFragment, "setting");
        // Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    // Receive all messages from bluetooth response
    BluetoothController.ControlCallback blueCallbackImpl = new BluetoothController.ControlCallback() {
        @Override
        public void onDisconnected() {
            // Level 10 is the level used while disconnected. It is set directly because
            // updateConnectState leaves the level alone for DISCONNECT, and the name text is
            // forced to the disconnect string even if deviceName is still set.
            powerImage.getDrawable().setLevel(10);
            connectState = ConnectState.DISCONNECT;
            deviceNameText.setText(getString(R.string.str_advices_disconnect));
            stopAnimations();
            resetModeButtons();
            showDisconnectedView();
        }

        @Override
        public void onLightPowerOpen(String response) {
            connectState = ConnectState.CONNECT;
            updateConnectState(connectState);
            // The state and name are updated first, then the response is parsed. The response
            // must be at least 24 characters for handleResponse.
            handleResponse(response);
        }

        @Override
        public void onConnected() {
            // Only the delayed second handshake is scheduled; connectState stays as it was until a
            // power-open or power-close response arrives.
            sendSecondHandshake();
        }

        @Override
        public void onLightPowerClose() {
            // CLOSE means the light was reported closed while the link is up: a later power tap
            // sends openPower, and mode taps stay ignored.
            connectState = ConnectState.CLOSE;
            updateConnectState(connectState);
            stopAnimations();
            resetModeButtons();
            showDisconnectedView();
        }

        // Each confirmation lights one mode button green and greys the other two.
        @Override
        public void onMuteWindSet() {
            showNightMode();
        }

        @Override
        public void onAutoWindSet() {
            showAutoMode();
        }

        @Override
        public void onStrongWindSet() {
            showWindMode();
        }
    };

    @Override
    protected void onDestroy() {
        // Cleanup mirrors initData: the controller's receivers are unregistered and its BLE
        // service unbound, then the view receiver added by registerViewReceiver is removed.
        super.onDestroy();
        blueController.unregisterAll(this);
        blueController.unbindBleService();
        unregisterReceiver(viewUpdateReceiver);
    }

    /**
     * Update power button state when power state changed
     *
     * @param state
     */
    private void updateConnectState(ConnectState state) {
        // Only CONNECT (level 20) and CLOSE (level 30) change the icon here; DISCONNECT keeps the
        // current level.
        if (state == ConnectState.CONNECT) {
            powerImage.getDrawable().setLevel(20);
        } else if (state == ConnectState.CLOSE) {
            powerImage.getDrawable().setLevel(30);
        }
        // TextUtils.isEmpty is true for null as well as "", so a missing static deviceName shows
        // the disconnected string.
        deviceNameText.setText(TextUtils.isEmpty(BluetoothController.deviceName)
                ? getString(R.string.str_advices_disconnect) : BluetoothController.deviceName);
    }

    /**
     * Send broadcast action
     *
     * @param action
     */
    private void sendBroadcastAction(String action) {
        // The Intent carries only the action, so any receiver registered for it gets it;
        // sendSecondHandshake uses this for "second_shake_hand".
        sendBroadcast(new Intent(action));
    }

    /**
     * Parse the response message
     *
     * @param response
     */
    private void handleResponse(String response) {
        // substring end indexes are exclusive, so these take characters 22-23 and 12-13; a
        // response whose 13th and 14th characters are "04" gives modeCode "04".
        statusCode = response.substring(22, 24);
        modeCode = response.substring(12, 14);
        String statusBits = HexConverter.toBinaryString(statusCode);
        // A leading "1" in statusBits leads only to startAnimations; any other first bit stops the
        // animations and checks the fault bits.
        if (TextUtils.isEmpty(statusBits) || !"1".equals(statusBits.substring(0, 1))) {
            stopAnimations();
            Log.i("MainActivity", statusBits);
            // Bit 3 is tested before bit 1, so when both are "0" only the M pipe fault is shown.
            // Bits starting "0101" have bit 1 = "1" and bit 3 = "1", so neither fault applies and
            // the normal view follows.
            String bit_3 = statusBits.substring(3, 4);
            String bit_1 = statusBits.substring(1, 2);
            if (!TextUtils.isEmpty(bit_3) && "0".equals(bit_3)) {
                showWrongMpipe();
                Log.i("wrongMpipe", "//M管坏");
                return;
            } else if (!TextUtils.isEmpty(bit_1) && "0".equals(bit_1)) {
                showHighTemperature();
                return;
            }
            // stopAnimations has already hidden colorView and qualityImage; showNormalView leaves
            // them hidden, and only a recognised mode shows them again with a static background.
            showNormalView();
            // The two characters are the mode byte in hex. Any other value keeps the plain normal
            // view.
            switch (Integer.valueOf(modeCode, 16)) {
                // "01" parses to 1 and shows the clean view, "04" to 4 (severe) and "03" to 3
                // (depth); a pair that is not hex makes Integer.valueOf throw
                // NumberFormatException.
                case 0x01:
                    showCleanView();
                    break;
                case 0x04:
                    showSevereView();
                    break;
                case 0x03:
                    showDepthView();
                    break;
                default:
                    break;
            }
        } else {
            startAnimations();
        }
    }

    /**
     * Every tap starts a new thread. The state changes only when onLightPowerOpen or onLightPowerClose
     * arrives, so repeated taps before that send the command again. DISCONNECT ignores the tap.
     */
    private void onPowerClick() {
        // CLOSE sends openPower and CONNECT sends closePower, each on its own thread off the UI
        // thread.
        switch (connectState) {
            case CLOSE:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        blueController.openPower();
                    }
                }).start();
                break;
            case CONNECT:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        blueController.closePower();
                    }
                }).start();
                break;
            case DISCONNECT:
                break;
            default:
                break;
        }
    }

    /**
     * Set night mode button's background
     */
    private void showNightMode() {
        muteImage.setImageResource(R.mipmap.night_button_green);
        autoImage.setImageResource(R.mipmap.auto_button_grey);
        strongImage.setImageResource(R.mipmap.wind_button_grey);
    }

    /**
     * Set auto mode button's background
     */
    private void showAutoMode() {
        muteImage.setImageResource(R.mipmap.night_button_grey);
        autoImage.setImageResource(R.mipmap.auto_button_green);
        strongImage.setImageResource(R.mipmap.wind_button_grey);
    }

    /**
     * Set wind mode button's background
     */
    private void showWindMode() {
        muteImage.setImageResource(R.mipmap.night_button_grey);
        autoImage.setImageResource(R.mipmap.auto_button_grey);
        strongImage.setImageResource(R.mipmap.wind_button_green);
    }

    /**
     * Reset all mode buttons' background
     */
    private void resetModeButtons() {
        // Called on disconnect and on power close, so no mode looks selected while mode taps are
        // ignored.
        muteImage.setImageResource(R.mipmap.night_button_grey);
        autoImage.setImageResource(R.mipmap.auto_button_grey);
        strongImage.setImageResource(R.mipmap.wind_button_grey);
    }

    // Shown while the device is running and the test result is awaited
    private void showRunningView() {
        // Black background, device images shown, fault image and result text hidden;
        // startAnimations calls this after making the two animated views visible.
        wholeLayout.setBackgroundResource(R.color.color_000000);
        mWrongImage.setVisibility(View.GONE);
        deviceNotFoundImage.setVisibility(View.VISIBLE);
        mainPicImage.setVisibility(View.VISIBLE);
        colorView.setVisibility(View.VISIBLE);
        testResultText.setVisibility(View.GONE);
    }

    // Shows the test result area when no fault was reported
    private void showNormalView() {
        // The text content is not set here. With an unrecognised mode, testResultText keeps
        // whatever text it last had.
        wholeLayout.setBackgroundResource(R.color.color_000000);
        mWrongImage.setVisibility(View.GONE);
        testResultText.setVisibility(View.VISIBLE);
        deviceNotFoundImage.setVisibility(View.VISIBLE);
        mainPicImage.setVisibility(View.VISIBLE);
    }

    // Device not found.Or the device was turned off
    private void showDisconnectedView() {
        mWrongImage.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        qualityImage.setVisibility(View.GONE);
        // Clearing the text means a later normal view with an unrecognised mode shows an empty
        // result.
        testResultText.setText("");
        deviceNotFoundImage.setVisibility(View.VISIBLE);
        mainPicImage.setVisibility(View.VISIBLE);
        wholeLayout.setBackgroundResource(R.color.color_888888);
    }

    // Show the status that:The M pipe was broken
    private void showWrongMpipe() {
        // Neither fault view changes wholeLayout's background; it keeps whatever the previous view
        // set.
        testResultText.setText(R.string.str_m_broken);
        testResultText.setVisibility(View.VISIBLE);
        deviceNotFoundImage.setVisibility(View.GONE);
        mainPicImage.setVisibility(View.GONE);

        mWrongImage.setVisibility(View.VISIBLE);
        mWrongImage.setImageResource(R.mipmap.blub_blue_dis);
        colorView.setVisibility(View.GONE);
        qualityImage.setVisibility(View.GONE);
    }

    private void showHighTemperature() {
        // Same arrangement as showWrongMpipe, but with the heat image and the high-temperature
        // text.
        testResultText.setText(R.string.str_high_temperature_pipe);
        testResultText.setVisibility(View.VISIBLE);

        mWrongImage.setVisibility(View.VISIBLE);
        mWrongImage.setImageResource(R.mipmap.img_wrong_heat);
        colorView.setVisibility(View.GONE);
        deviceNotFoundImage.setVisibility(View.GONE);
        mainPicImage.setVisibility(View.GONE);
        qualityImage.setVisibility(View.GONE);
    }

    // Show different status when receive different message from device
    private void showSevereView() {
        // These static backgrounds replace the frame AnimationDrawables. colorAnim and qualityAnim
        // still hold the old drawables until startAnimations reassigns them. The severe, depth and
        // clean results use f1/red, f2/purple and f4/green.
        qualityImage.setVisibility(View.VISIBLE);
        colorView.setVisibility(View.VISIBLE);
        qualityImage.setBackgroundResource(R.mipmap.f1);
        colorView.setBackgroundResource(R.drawable.round_red_style);
        testResultText.setText(R.string.str_pollution_severe);
    }

    private void showDepthView() {
        colorView.setVisibility(View.VISIBLE);
        qualityImage.setVisibility(View.VISIBLE);
        qualityImage.setBackgroundResource(R.mipmap.f2);
        colorView.setBackgroundResource(R.drawable.round_purple_style);
        testResultText.setText(R.string.str_pollution_depth);
    }

    private void showCleanView() {
        colorView.setVisibility(View.VISIBLE);
        qualityImage.setVisibility(View.VISIBLE);
        qualityImage.setBackgroundResource(R.mipmap.f4);
        colorView.setBackgroundResource(R.drawable.round_green_style);
        testResultText.setText(R.string.str_clean);
    }

    /**
     * Resets the exit flag after the delay
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitArmed = false;
        }
    };

    // Back must be pressed twice within two seconds to exit the app
    private void handleBackExit() {
        if (!exitArmed) {
            exitArmed = true;
            Toast.makeText(getApplicationContext(), getString(R.string.str_exit_application), Toast.LENGTH_SHORT).show();
            // The message delay of 2000 ms is the window; the message's what value is not
            // inspected.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // A second press inside the window finishes the activity and then ends the whole
            // process with System.exit(0).
            this.finish();
            System.exit(0);
        }
    }

    // Refresh texts when the view update broadcast arrives
    private BroadcastReceiver viewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only "update_view" is registered, so the action check is a second guard; the strings
            // are re-read from the current resources.
            if (!TextUtils.isEmpty(action) && "update_view".equals(action)) {
                menuText.setText(getString(R.string.str_menu));
                settingText.setText(getString(R.string.str_set));
                deviceNameText.setText(TextUtils.isEmpty(BluetoothController.deviceName)
                        ? getString(R.string.str_advices_disconnect) : BluetoothController.deviceName);
            }
        }
    };

    private void registerViewReceiver() {
        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction("update_view");
        // Registered from initData and unregistered in onDestroy.
        registerReceiver(viewUpdateReceiver, theFilter);
    }

    /**
     * CONNECT follows a power-open response, CLOSE a power-close response, and DISCONNECT is the
     * initial state and the state after onDisconnected.
     */
    private enum ConnectState {
        CLOSE, CONNECT, DISCONNECT
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled request 1 closes the activity, while an accepted one restarts the scan.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            this.finish();
        } else {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                blueController.scanLeDevice(true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on its own thread so the 3000 ms wait does not block the caller; if the sleep throws,
     * the stack trace is printed and no broadcast is sent.
     */
    public void sendSecondHandshake() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    sendBroadcastAction("second_shake_hand");
                    Log.i("BlueControlUtils", "shake hand second ...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Needs colorAnim and qualityAnim to be set first, which onWindowFocusChanged or
     * startAnimations does. It hides both views whether or not anything was running.
     */
    public void stopAnimations() {
        if (qualityAnim.isRunning()) {
            qualityAnim.stop();
            Log.i("MainActivity", "anim.stop();...");
        }
        if (colorAnim.isRunning()) {
            colorAnim.stop();
        }
        qualityImage.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
    }

    /**
     * The frame drawables are set anew on each call, so both fields point at the drawables now on
     * screen before start is called.
     */
    public void startAnimations() {
        colorView.setVisibility(View.VISIBLE);
        qualityImage.setVisibility(View.VISIBLE);
        colorView.setBackgroundResource(R.drawable.frame_color);
        qualityImage.setBackgroundResource(R.drawable.frame);
        colorAnim = (AnimationDrawable) colorView.getBackground();
        qualityAnim = (AnimationDrawable) qualityImage.getBackground();
        showRunningView();
        if (!colorAnim.isRunning()) {
            colorAnim.start();
        }
        if (!qualityAnim.isRunning()) {
            Log.i("MainActivity", "anim.start();...");
            qualityAnim.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change installs the frame drawables and starts them, so a later one
        // keeps the backgrounds that the device's state has set.
        if (colorAnim != null) {
            return;
        }
        colorView.setBackgroundResource(R.drawable.frame_color);
        qualityImage.setBackgroundResource(R.drawable.frame);
        colorAnim = (AnimationDrawable) colorView.getBackground();
        qualityAnim = (AnimationDrawable) qualityImage.getBackground();
        colorAnim.start();
        qualityAnim.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back stack count of 0 means no menu or setting fragment is open over the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            handleBackExit();
            // With no screen open over the main one, only handleBackExit decides whether to exit;
            // otherwise super closes the open screens.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
