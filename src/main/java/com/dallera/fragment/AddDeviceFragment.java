/*
 * Drives the add-device screen through broadcasts. On resume it flags a pending connection, sends
 * an add-device request one second later and registers a receiver for a start broadcast; that
 * broadcast registers a second receiver for results, and both are unregistered on pause. Meanwhile
 * a timer animates the search label, and a 45 second timeout reports no device unless a result
 * comes first. Results switch the UI to found or not found, or request the device light be opened;
 * the buttons confirm, retry or leave, each sending its own broadcast.
 */
package com.dallera.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.core.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceFragment extends BaseFragment {

    public final static String TAG = AddDeviceFragment.class.getSimpleName();

    /**
     * Captured in initView and used for broadcasts, receiver registration and UI-thread posts, so
     * those calls must come after initView.
     */
    private Activity activity;

    /**
     * Both are in milliseconds, as Timer.schedule takes them, and static, so every instance shares
     * them.
     */
    private static int period = 500;//执行动画间隔
    private static int initialDelay = 50;//第一次执行的延时

    private TextView backButton;
    private TextView searchText;
    private TextView notBlueButton;
    private TextView confirmButton;
    private ImageView addDeviceImage;
    private ImageView notFoundImage;
    private ImageView messageImage;

    /**
     * Stays in 0..3 and picks which of the four label variants the next tick shows.
     */
    private int dotIndex = 0;//点个数索引
    /**
     * Both are null whenever no animation runs; stopSearchAnimation restores that state so the
     * next start builds new ones.
     */
    private Timer animTimer = null;
    private TimerTask animTask = null;

    /**
     * Set in initData: the search text alone and with one, two and three trailing dots.
     */
    private String searchHint;
    private String searchHintDot1;
    private String searchHintDot2;
    private String searchHintDot3;

    //为true表示添加设备请求已发出，正在等待连接
    private boolean isConnecting = false;
    /**
     * Lets the result receiver be registered at most once per resume and unregistered only when
     * registered, since unregistering a receiver that is not registered throws.
     */
    private boolean isResultReceiverRegistered = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        this.activity = getActivity();
        backButton = (TextView) view.findViewById(R.id.tv_menu);
        backButton.setOnClickListener(this.clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(getString(R.string.str_back));
        confirmButton = (TextView) view.findViewById(R.id.tv_is_blue);
        confirmButton.setOnClickListener(this.clickListener);
        searchText = (TextView) view.findViewById(R.id.tv_search);
        notBlueButton = (TextView) view.findViewById(R.id.tv_not_blue);
        addDeviceImage = (ImageView) view.findViewById(R.id.img_add_device);
        notFoundImage = (ImageView) view.findViewById(R.id.img_device_not_found);
        messageImage = (ImageView) view.findViewById(R.id.img_main_message);
        notBlueButton.setOnClickListener(this.clickListener);
    }

    /**
     * Sends an action with no extras; none of the sent actions is one the receivers here listen
     * for. It is called from background threads too, which sendBroadcast allows.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(action);
        this.activity.sendBroadcast(intent);
    }

    private void registerStartReceiver() {
        activity.registerReceiver(startReceiver, createStartFilter());
    }

    private void registerResultReceiver() {
        isResultReceiverRegistered = true;
        activity.registerReceiver(resultReceiver, createResultFilter());
    }

    private static IntentFilter createResultFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("connect_to_bluetooth_success");
        filter.addAction("light_success_power_open");
        filter.addAction("light_success_power_close");
        filter.addAction("scan_bluetooth_end");
        filter.addAction("second_shake_hand_success");
        return filter;
    }

    private static IntentFilter createStartFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("add_bluetooth_device_and_start");
        return filter;
    }

    /**
     * An already scheduled task must be stopped first, because a TimerTask can be scheduled only
     * once and a cancelled Timer takes no new tasks; after stopSearchAnimation both fields are
     * null, so fresh ones are built here. Each call also posts a new 45 second timeout.
     */
    private void startSearchAnimation() {
        if (animTimer == null) {
            animTimer = new Timer();
        }
        if (animTask == null) {
            animTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on the timer's own thread, so the label change is moved to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick queued before the search stopped no longer shows.
                            if (animTask == null) return;
                            // Worked cycle: dotIndex 0 shows the plain hint, 1 adds one dot, 2
                            // two, 3 three; the increment then makes 4, which the next line wraps
                            // back to 0.
                            searchText.setText(dotIndex % 4 == 0 ? searchHint : dotIndex % 4 == 1 ? searchHintDot1 : dotIndex % 4 == 2 ? searchHintDot2 : searchHintDot3);
                            dotIndex += 1;
                            dotIndex = dotIndex % 4 == 0 ? 0 : dotIndex;
                        }
                    });
                }
            };
        }
        if (animTimer != null && animTask != null) {
            animTimer.schedule(animTask, initialDelay, period);
        }

        // Posted to handler; showSearchResult removes it when a result arrives first.
        handler.postDelayed(this.timeoutRunnable, 45000);
    }

    private void stopSearchAnimation() {
        // Cancelling the Timer drops its scheduled work; the task is cancelled and both nulled as
        // well, since neither can be reused after cancel.
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    /**
     * Ends the search either way: it removes every pending timeout so a late not-found cannot
     * replace a result, then stops the animation before setting the label, images and buttons.
     */
    public void showSearchResult(boolean found) {
        Log.i("AddDeviceFrament", "found:" + found);
        handler.removeCallbacks(timeoutRunnable);
        stopSearchAnimation();
        if (found) {
            searchText.setText(R.string.str_find_device);
            confirmButton.setVisibility(View.VISIBLE);
            notBlueButton.setText(R.string.str_light_not_blue);
            notBlueButton.setEnabled(true);
            addDeviceImage.setImageResource(R.mipmap.device_found);
            messageImage.setVisibility(View.VISIBLE);
            addDeviceImage.setVisibility(View.VISIBLE);
        } else {
            searchText.setText(R.string.str_device_not_found);
            confirmButton.setVisibility(View.INVISIBLE);
            notBlueButton.setText(R.string.str_near_device);
            messageImage.setVisibility(View.GONE);
            addDeviceImage.setVisibility(View.GONE);
            notBlueButton.setEnabled(false);
        }
    }

    //每当动作指令发出的时候，都延时一定时间，在这段时间内，等待动作成功执行后的广播才点亮相关UI
    //如果超过指定的时间后都没能响应到正确的广播，那么都执行一遍该Runnable的run方法
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopSearchAnimation();
            showSearchResult(false);
        }
    };

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        searchHint = getString(R.string.str_search_device);
        searchHintDot1 = getString(R.string.str_search_device) + ".";
        searchHintDot2 = getString(R.string.str_search_device) + "..";
        searchHintDot3 = getString(R.string.str_search_device) + "...";

        // The four label variants are built just above because the first tick reads them 50 ms
        // after this call.
        startSearchAnimation();
    }

    /*
     * 重置搜索UI
     */
    public void resetSearchUi() {
        // Only the icon is swapped here; the visibility of the device and message images stays as
        // the last result set it.
        searchText.setText(searchHintDot3);
        confirmButton.setVisibility(View.INVISIBLE);
        notBlueButton.setText(R.string.str_near_device);
        addDeviceImage.setImageResource(R.mipmap.device_icon_grey);
        notBlueButton.setEnabled(false);
    }

    /**
     * 找到设备，连接成功
     */
    public void onConnectSuccess() {
        try {
            if (this.isConnecting) {
                this.isConnecting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延时一秒发出添加设备请求
     */
    public void requestAddDevice() {
        // Set before the delayed send; the confirm and back clicks clear it, as does a
        // connect-success broadcast.
        isConnecting = true;
        // Runs on handler one second later; since onResume calls this, every resume sends a new
        // request.
        handler.postDelayed(new Runnable() {
            public void run() {
                sendAction("add_bluetooth_device");
            }
        }, 1000);
    }

    public void onLightPowerOpen() {
        showSearchResult(true);
    }

    //用于再次打开蓝牙灯
    public void retryBlueLight() {
        Log.i("AddDeviceFrament", "reSearchBluetooth Thread...");
        new Thread(new Runnable() {
            public void run() {
                Log.i("AddDeviceFrament", "Send RE_OPEN_BLUE_LIGHT Broadcast ...");
                sendAction("re_open_bluetooth_light_success");
            }
        }).start();
    }

    //打开蓝牙灯
    private void openBlueLight() {
        Log.i("AddDeviceFrament", "blueLight Thread Start...");
        new Thread(new Runnable() {
            public void run() {
                Log.i("AddDeviceFrament", "Send Open Blue Light Broadcast...");
                sendAction("open_bluetooth_light");
            }
        }).start();
    }

    private final BroadcastReceiver startReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("add_bluetooth_device_and_start".equals(action)) {
                // Repeated start broadcasts within one resume register the result receiver only
                // once.
                if (!isResultReceiverRegistered) {
                    registerResultReceiver();
                }
            }
        }
    };

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("connect_to_bluetooth_success".equals(action)) {
                Log.i("AddDeviceFrament", "BroadcastReceiver:CONNECT_TO_BLUETOOTH_SUCCESS");
                onConnectSuccess();
            } else if ("light_success_power_open".equals(action)) {
                Log.i("AddDeviceFrament", "BroadcastReceiver:LIGHT_SUCCESS_POWER_OPEN");
                onLightPowerOpen();
            } else if ("light_success_power_close".equals(action)) {
                Log.i("AddDeviceFrament", "BroadcastReceiver:LIGHT_SUCCESS_POWER_CLOSE");
                onLightPowerOpen();
            } else if ("scan_bluetooth_end".equals(action)) {
                Log.i("AddDeviceFrament", "BroadcastReceiver:SCAN_BLUETOOTH_END");
                showSearchResult(false);
            } else if ("second_shake_hand_success".equals(action)) {
                Log.i("AddDeviceFrament", "BroadcastReceiver:SECOND_SHAKE_HAND_SUCCESS");
                openBlueLight();
            }
        }
    };

    /**
     * Created without a looper, so it uses the looper of the thread that builds the fragment; it
     * carries the delayed add request, the search timeout and message 16.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 16 is sent by the not-blue button and leads to retryBlueLight.
                case 16:
                    retryBlueLight();
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_is_blue:
                    // Confirm and back share the same exit steps: stop the animation, clear the
                    // pending flag, send a broadcast from a new thread, then pop the back stack;
                    // only the broadcast differs, close-light here and disconnect for back.
                    stopSearchAnimation();
                    isConnecting = false;
                    //确认灯为蓝色，关闭蓝牙灯后返回
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendAction("close_bluetooth_light");
                        }
                    }).start();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.tv_not_blue:
                    //灯不是蓝色，重新搜索
                    resetSearchUi();
                    // resetSearchUi runs first, so the label shows the three-dot text until the
                    // restarted animation's first tick 50 ms later.
                    startSearchAnimation();
                    handler.sendEmptyMessage(16);

                    break;
                case R.id.tv_menu:
                    stopSearchAnimation();
                    isConnecting = false;
                    //点击返回
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendAction("dis_connect_to_bluetooth");
                        }
                    }).start();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // startReceiver is registered on every onResume, so each pause has exactly one
        // registration to remove.
        activity.unregisterReceiver(startReceiver);
        if (isResultReceiverRegistered) {
            activity.unregisterReceiver(resultReceiver);
            isResultReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the label ticks once the view is gone, since each tick writes to searchText.
        stopSearchAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestAddDevice();
        registerStartReceiver();
    }
}
