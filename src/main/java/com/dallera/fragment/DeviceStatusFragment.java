/*
 * Shows one saved Bluetooth device's connection state, hardware, firmware and serial, and lets the
 * user rename it. initData uses the "position" argument to pick the device from the list stored
 * under "bluetooth_device_list". Each edit of the name field writes the new name back into that
 * stored list, matched by address, and broadcasts it. A receiver, live between onResume and
 * onPause, refreshes the status label when a connection succeeds or fails. The edit button opens a
 * device dialog whose delete callback pops this screen off the back stack.
 */
package com.dallera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.bean.BluetoothBean;
import com.dallera.core.BaseFragment;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.PreferencesUtils;
import com.dallera.utils.view.BluetoothDeviceDialog;

import java.util.List;

/**
 * @描述 设备连接状态
 */
public class DeviceStatusFragment extends BaseFragment {

    private TextView backButton, settingButton, statusText, hardwareText, firmwareText, serialText;
    private EditText nameEdit;
    /**
     * deviceAddress is set in initData and is the key that updateDeviceName and the dialog use to
     * find this device; deviceName only holds the name first loaded.
     */
    private String deviceName, deviceAddress;
    private BluetoothDeviceDialog settingDialog;
    private int position;
    private BluetoothBean device;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                case R.id.tv_setting:
                    showSettingDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every change, including the setText in initData once this watcher is
        // attached, so each keystroke reads, rewrites and broadcasts the whole stored device list.
        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-1-onTextChanged-->" + nameEdit.getText().toString() + "<--");
            updateDeviceName(nameEdit.getText().toString());
        }
    };

    private BluetoothDeviceDialog.DeleteListener dialogListener = new BluetoothDeviceDialog.DeleteListener() {

        @Override
        public void onDelete() {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_status;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        backButton = (TextView) rootView.findViewById(R.id.tv_menu);
        settingButton = (TextView) rootView.findViewById(R.id.tv_setting);
        statusText = (TextView) rootView.findViewById(R.id.tv_device_status);
        hardwareText = (TextView) rootView.findViewById(R.id.tv_hard_ware);
        firmwareText = (TextView) rootView.findViewById(R.id.tv_firm_ware);
        serialText = (TextView) rootView.findViewById(R.id.tv_serial);
        nameEdit = (EditText) rootView.findViewById(R.id.tv_name);
        backButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setText(R.string.str_edit);
        backButton.setOnClickListener(menuClickListener);
        settingButton.setOnClickListener(menuClickListener);
        nameEdit.addTextChangedListener(nameWatcher);
        // Reads the static connection flag once here; later changes reach the label only through
        // statusReceiver while the fragment is resumed.
        statusText.setText(BluetoothController.connected ? "Connect" : "Disconnect");
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        // The position is an index into the stored list, the same index MenuFragment stores as
        // each row's tag and passes when a row is tapped.
        position = getArguments().getInt("position");
        List<BluetoothBean> list = (List<BluetoothBean>) PreferencesUtils.getObject(getActivity(), "bluetooth_device_list");
        device = list.get(position);
        if (device != null) {
            deviceName = device.getName();
            deviceAddress = device.getDeviceAddress();
            nameEdit.setText(deviceName);
            hardwareText.setText(device.getHardware());
            firmwareText.setText(device.getFirmware());
            // Strips the colons from the address for display, so "12:34:56" becomes "123456".
            serialText.setText(deviceAddress.replace(":", ""));
        }
    }

    /**
     * Renames every entry whose address equals deviceAddress, then saves the whole list and
     * broadcasts the new name under "modify_device_name". The save and broadcast happen even when
     * no entry matched. An absent or empty stored list returns early and sends nothing.
     */
    private void updateDeviceName(String deviceName) {
        List<BluetoothBean> list = (List<BluetoothBean>) PreferencesUtils.getObject(getActivity(), "bluetooth_device_list");
        if (list == null || list.size() <= 0) {
            return;
        }
        BluetoothBean info = null;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info != null && deviceAddress != null && deviceAddress.equals(info.getDeviceAddress())) {
                info.setName(deviceName);
            }
        }
        PreferencesUtils.putObject(getActivity(), "bluetooth_device_list", list);
        sendActionBroadcast("modify_device_name", "deviceName", deviceName);
    }

    private void sendActionBroadcast(String action, String key, String value) {
        Intent i = new Intent(action);
        i.putExtra(key, value);
        getActivity().sendBroadcast(i);
    }

    /**
     * The dialog is built on first use with the address known at that time and is reused
     * afterwards, so the delete listener is attached only once.
     */
    private void showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new BluetoothDeviceDialog(getActivity(), deviceAddress);
            settingDialog.setDeleteListener(dialogListener);
        }
        settingDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed and is not left registered across a pause.
        getActivity().unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();
    }

    private void registerStatusReceiver() {
        getActivity().registerReceiver(statusReceiver, getStatusFilter());
    }

    /**
     * Listens only for the two connection outcomes, and both lead to the same refresh.
     */
    private static IntentFilter getStatusFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("connect_to_bluetooth_success");
        intentFilter.addAction("connect_to_bluetooth_fail");
        return intentFilter;
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The label comes from BluetoothController.connected rather than from which action
            // arrived, so either action simply re-reads the shared flag.
            if ("connect_to_bluetooth_success".equals(action) || "connect_to_bluetooth_fail".equals(action)) {
                statusText.setText(BluetoothController.connected ? "Connect" : "Disconnect");
            }
        }
    };
}
