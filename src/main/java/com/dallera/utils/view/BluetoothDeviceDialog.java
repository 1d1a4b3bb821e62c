/*
 * Shows a dialog of actions for one Bluetooth device address. Connect, disconnect and delete are
 * each sent as a broadcast through the hosting activity. Delete also removes matching entries from
 * the device list stored in preferences and then calls the registered DeleteListener. Every action
 * except cancel also closes the dialog.
 */
package com.dallera.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.bean.BluetoothBean;
import com.dallera.utils.PreferencesUtils;

import java.util.List;

public class BluetoothDeviceDialog extends Dialog {

	private Activity activity;

	private String address;

	private TextView connectButton;
	private TextView deleteButton;
	private TextView cancelButton;
	private TextView disconnectButton;

	public DeleteListener deleteListener;

	public BluetoothDeviceDialog(Context context, String address) {
		super(context, R.style.dialog_transparent);

		// The cast means the context must be an Activity, which is then used for inflating,
		// preferences and broadcasts.
		this.activity = (Activity) context;
		this.address = address;

		setCancelable(true);
		// The back key still cancels the dialog, but a tap outside it does not.
		setCanceledOnTouchOutside(false);

		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit, null);
		setContentView(view);

		connectButton = (TextView) view.findViewById(R.id.tv_connect);
		cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		deleteButton = (TextView) view.findViewById(R.id.tv_delete);
		disconnectButton = (TextView) view.findViewById(R.id.tv_disconnect);

		connectButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		disconnectButton.setOnClickListener(clickListener);
	}

	@Override
	public void show() {
		super.show();
	}

	private void sendAction(String action) {
		Intent intent = new Intent(action);
		activity.sendBroadcast(intent);
	}

	private void sendActionWithExtra(String action, String key, String value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		activity.sendBroadcast(intent);
	}

	private void removeDevice() {
		@SuppressWarnings("unchecked")
		List<BluetoothBean> devices = (List<BluetoothBean>) PreferencesUtils
				.getObject(activity, "bluetooth_device_list");

		if (devices == null || devices.size() <= 0) {
			return;
		}

		for (int i = 0; i < devices.size(); i++) {
			BluetoothBean device = devices.get(i);

			if (TextUtils.isEmpty(device.getDeviceAddress())) {
				continue;
			}

			// Matching uses contains, so any stored address that holds this address as a substring
			// is removed too.
			if (device.getDeviceAddress().contains(address)) {
				// Decrementing i stops the loop from skipping the element that shifts into slot i.
				// For example, removing index 2 of [A,B,C,D] moves D to index 2, and the loop's
				// i++ brings i back to 2.
				devices.remove(i--);
			}
		}

		// The list is written back even when nothing matched.
		PreferencesUtils
				.putObject(activity, "bluetooth_device_list", devices);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dismiss();
				break;

			case R.id.tv_connect:
				sendActionWithExtra("connect_to_bluetooth",
						"address", address);
				dismiss();
				break;

			case R.id.tv_delete:
				// Delete disconnects first, then removes the stored entry, closes the dialog and
				// finally tells the listener.
				sendAction("dis_connect_to_bluetooth");
				removeDevice();
				dismiss();

				deleteListener.onDelete();
				break;

			case R.id.tv_disconnect:
				sendAction("dis_connect_to_bluetooth");

				dismiss();

				break;

			default:
				break;
			}
		}
	};

	public interface DeleteListener {
		public void onDelete();
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

}
