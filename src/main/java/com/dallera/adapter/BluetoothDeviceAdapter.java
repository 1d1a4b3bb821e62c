/*
 * Supplies list rows for a list of BluetoothBean objects, one row per list entry, built from the
 * item_add_device layout. getView follows the recycling pattern: a row is inflated only when the
 * list passes no convertView, and its name and icon views are looked up once and kept in a
 * ViewHolder tag, so recycled rows skip those lookups.
 */
package com.dallera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.R;
import com.dallera.bean.BluetoothBean;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothBean> devices;

    /**
     * The list is kept by reference, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public BluetoothDeviceAdapter(Context context, List<BluetoothBean> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_device, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_device);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothBean bluetoothBean = devices.get(position);
        return convertView;
    }

    class ViewHolder {
        private TextView nameText;
        private ImageView iconView;
    }
}
