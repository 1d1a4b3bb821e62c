/*
 * Builds the settings menu: fixed entries that open the about, language, manual, course and
 * add-device screens, plus one row per Bluetooth device stored under "bluetooth_device_list". Each
 * row's tag is its list index, which DeviceStatusFragment receives as "position". The row whose
 * address matches BluetoothController's while connected is marked, and its index is kept in
 * selectedPosition. A receiver registered in initData and removed in onDestroy reloads the labels
 * on "update_view" and rebuilds the rows on save and connection broadcasts; onResume also rebuilds
 * them. Every screen opens through replaceFragment onto the back stack.
 */
package com.dallera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.adapter.BluetoothDeviceAdapter;
import com.dallera.bean.BluetoothBean;
import com.dallera.core.BaseFragment;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.PreferencesUtils;

import java.util.List;

/**
 * @描述 菜单设置
 */
public class MenuFragment extends BaseFragment {
    /**
     * Holds the transaction most recently begun in replaceFragment; each one is used for a single
     * commit.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private TextView backButton, aboutText, languageText, manualText, courseText, addText;
    private LinearLayout aboutLayout, languageLayout, manualLayout,
            courseLayout, deviceContainer, addDeviceLayout;
    private BluetoothDeviceAdapter deviceAdapter;
    private List<BluetoothBean> devices;
    /**
     * Index of the row last seen connected, or -1 until refreshDeviceList finds one; row taps
     * compare against it to decide whether to disconnect.
     */
    private int selectedPosition = -1;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_about:
                    showAbout();
                    break;

                case R.id.ll_language:
                    showLanguage();
                    break;

                case R.id.ll_user_manual:
                    showUserManual();
                    break;

                case R.id.ll_course:
                    showCourse();
                    break;

                case R.id.ll_add_device:
                    sendActionBroadcast("dis_connect_to_bluetooth");
                    showAddDevice();
                    break;

                case R.id.tv_menu:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles a tap on a device row: it opens the detail screen for the tapped index, then
     * broadcasts a disconnect if a different device was the connected one. For example, with
     * selectedPosition 1, tapping row 2 disconnects and tapping row 1 does not; with -1 nothing is
     * sent.
     */
    class DeviceItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads back the list index stored as the row's tag in refreshDeviceList.
            int position = (Integer) v.getTag();
            showDeviceDetail(position);
            if (selectedPosition >= 0 && selectedPosition != position) {
                sendActionBroadcast("dis_connect_to_bluetooth");
            }
        }
    }

    /**
     * Reuses the fragment tagged "deviceStatus" when the manager still holds it; either way the
     * new index goes in as its "position" argument.
     */
    private void showDeviceDetail(int position) {
        DeviceStatusFragment statusFragment = (DeviceStatusFragment) fragmentManager.
                findFragmentByTag("deviceStatus");
        if (statusFragment == null) {
            statusFragment = new DeviceStatusFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        statusFragment.setArguments(bundle);
        replaceFragment(statusFragment, "deviceStatus");
    }

    /**
     * Swaps the given fragment into fl_container with slide animations and pushes the change onto
     * the back stack, so the back buttons' popBackStack returns to this menu.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        // A transaction commits once, so each screen opens in a new one.
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.back_right_in,
                R.anim.back_right_out);
        transaction.replace(R.id.fl_container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends an action-only broadcast with no extras; it is used here for disconnect requests.
     */
    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }

    /**
     * "update_view" from LanguageFragment reloads the five labels in the new language, while save
     * and connection results rebuild the device rows.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("update_view".equals(action)) {
                aboutText.setText(R.string.str_about);
                languageText.setText(R.string.str_language);
                manualText.setText(R.string.str_user_manual);
                courseText.setText(R.string.str_course);
                addText.setText(R.string.str_add_advices);
            } else if ("save_bluetooth_success".equals(action) || "connect_to_bluetooth_fail".equals(action)
                    || "connect_to_bluetooth_success".equals(action)) {
                refreshDeviceList();
            }
        }
    };

    /**
     * Rebuilds the device rows from scratch: it clears the container, reloads the stored list and
     * inflates one row per non-null entry. A null entry adds no row, but the index still advances,
     * so each row's tag stays equal to its position in the stored list.
     */
    private void refreshDeviceList() {
        if (deviceContainer != null && deviceContainer.getChildCount() > 0) {
            deviceContainer.removeAllViews();
        }
        devices = (List<BluetoothBean>) PreferencesUtils.getObject(getActivity(), "bluetooth_device_list");
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_device, null);
                view.setTag(i);
                TextView nameText = (TextView) view.findViewById(R.id.tv_device_name);
                ImageView iconImage = (ImageView) view.findViewById(R.id.img_device);
                BluetoothBean bluetoothBean = devices.get(i);
                if (bluetoothBean != null) {
                    // A device counts as connected only if its address equals the controller's
                    // current address and the connected flag is set; a matching address while
                    // disconnected shows false.
                    boolean connect = bluetoothBean.getDeviceAddress().equals(BluetoothController.bluetoothAddress) && BluetoothController.connected;
                    nameText.setText(bluetoothBean.getName() + " connect:" + connect);
                    // Drawable level 10 marks a connected device and 20 one that is not; the image
                    // each level shows is set by the drawable resource in the item layout.
                    iconImage.getDrawable().setLevel(connect ? 10 : 20);
                    if (connect) {
                        selectedPosition = i;
                    }
                    view.setOnClickListener(new DeviceItemClickListener());
                    deviceContainer.addView(view);
                }
            }
        }
    }

    /**
     * Like the other show methods, this reuses the fragment found by its tag if one exists,
     * otherwise creates a new one, then opens it through replaceFragment.
     */
    private void showAbout() {
        AboutFragment aboutFragment = (AboutFragment) fragmentManager.
                findFragmentByTag("about");
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
        }
        replaceFragment(aboutFragment, "about");
    }

    private void showLanguage() {
        LanguageFragment languageFragment = (LanguageFragment) fragmentManager.
                findFragmentByTag("language");
        if (languageFragment == null) {
            languageFragment = new LanguageFragment();
        }
        replaceFragment(languageFragment, "language");
    }

    private void showUserManual() {
        UserManualFragment manualFragment = (UserManualFragment) fragmentManager.
                findFragmentByTag("userManual");
        if (manualFragment == null) {
            manualFragment = new UserManualFragment();
        }
        replaceFragment(manualFragment, "userManual");
    }

    private void showCourse() {
        CourseFragment courseFragment = (CourseFragment) fragmentManager.findFragmentByTag("sourse");
        if (courseFragment == null) {
            courseFragment = new CourseFragment();
        }
        replaceFragment(courseFragment, "sourse");
    }

    private void showAddDevice() {
        AddDeviceFragment addDeviceFragment = (AddDeviceFragment) fragmentManager.findFragmentByTag("addDevice");
        if (addDeviceFragment == null) {
            addDeviceFragment = new AddDeviceFragment();
        }
        replaceFragment(addDeviceFragment, "addDevice");
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_view");
        intentFilter.addAction("save_bluetooth_success");
        intentFilter.addAction("connect_to_bluetooth_fail");
        intentFilter.addAction("connect_to_bluetooth_success");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        deviceAdapter = new BluetoothDeviceAdapter(getActivity(), devices);
        fragmentManager = getActivity().getSupportFragmentManager();
        backButton = (TextView) rootView.findViewById(R.id.tv_menu);
        aboutText = (TextView) rootView.findViewById(R.id.tv_about);
        languageText = (TextView) rootView.findViewById(R.id.tv_language);
        manualText = (TextView) rootView.findViewById(R.id.tv_manual);
        courseText = (TextView) rootView.findViewById(R.id.tv_course);
        addText = (TextView) rootView.findViewById(R.id.tv_add);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.ll_about);
        languageLayout = (LinearLayout) rootView.findViewById(R.id.ll_language);
        manualLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_manual);
        courseLayout = (LinearLayout) rootView.findViewById(R.id.ll_course);
        deviceContainer = (LinearLayout) rootView.findViewById(R.id.ll_device_content);
        addDeviceLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_device);
        backButton.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);
        manualLayout.setOnClickListener(clickListener);
        courseLayout.setOnClickListener(clickListener);
        addDeviceLayout.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.str_back);
        refreshDeviceList();
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void initData() {
        // The receiver is registered here and unregistered only in onDestroy, so updates keep
        // arriving while another screen replaces the menu's view.
        registerUpdateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows on every resume, for example when returning from the detail screen
        // after a rename.
        refreshDeviceList();
    }
}
