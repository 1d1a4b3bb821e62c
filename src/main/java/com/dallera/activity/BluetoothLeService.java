/*
 * Wraps one Android GATT connection in a bound service and turns its callbacks into broadcasts. A
 * client binds, takes the service from LocalBinder, calls initialize to get the adapter, then
 * calls connect. Connection changes, discovered services, read values and notified values come
 * back as intents carrying the action constants, with values as hex text under EXTRA_DATA.
 * bluetoothGatt and deviceAddress hold the one connection that connect, close and the read, write
 * and notification methods share; those methods do nothing while bluetoothGatt is null. Unbinding
 * closes the connection.
 */
package com.dallera.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection to one purifier and reports its events as broadcasts, which
 * BluetoothController receives.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    // The standard Client Characteristic Configuration descriptor, which turns notifications on
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    private final IBinder binder = new LocalBinder();

    /**
     * These callbacks arrive off the main thread; each one only sends a broadcast, and the
     * receivers do the handling.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is ignored, so only newState picks the broadcast. Service
            // discovery starts on every connect, and its result arrives later in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(characteristic);
            }
        }

        // Notifications arrive here only after setCharacteristicNotification has enabled them.
        // They are broadcast exactly as successful reads are, so a receiver cannot tell the two
        // apart.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(characteristic);
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    // The value goes out as hex, "%02X " per byte
    private void broadcastUpdate(BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        byte[] data = characteristic.getValue();
        // A null or empty value still sends ACTION_DATA_AVAILABLE, only without EXTRA_DATA. The
        // bytes 0xA5, 0x10 become "A5 10 ": %X on a negative byte adds 256, so -91 prints as A5.
        if (data != null && data.length > 0) {
            // Sized at three characters per byte: two hex digits and a space.
            StringBuilder stringBuilder = new StringBuilder(data.length * 3);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            intent.putExtra(EXTRA_DATA, stringBuilder.toString());
        }
        sendBroadcast(intent);
    }

    /**
     * Returns the service object itself, so a client must run in the same process to call it
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs when the last client unbinds, so the GATT is released then.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which returns false while bluetoothAdapter is null. Returns
     * false when there is no BluetoothManager or no adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /**
     * Reconnects the known GATT to the same address, or opens a new one. The result arrives
     * through the gatt callback.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // For the same address with a GATT still held, this reconnects that GATT instead of
        // opening a second one.
        if (address.equals(deviceAddress) && bluetoothGatt != null) {
            return bluetoothGatt.connect();
        }
        // Releases any GATT held for a different address before replacing it.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false this makes a direct attempt. Returning true only means the
        // attempt started; the outcome comes through onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;
        return true;
    }

    /**
     * Keeps the GATT object, so a later connect to the same address can reuse it; close is what
     * releases it.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Nulling the field lets connect and the other methods see that there is no
            // connection.
            bluetoothGatt = null;
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            // The value arrives later in onCharacteristicRead, and only a successful read is
            // broadcast.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            // The caller must set the value on the characteristic before calling this.
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) {
            return;
        }
        // Setting the local flag only routes incoming notifications. Writing CLIENT_CONFIG is what
        // makes the remote device send them, and without that descriptor only the local flag
        // changes.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null before connect or after close. Services are filled in by discovery, so
        // callers wait for ACTION_GATT_SERVICES_DISCOVERED.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }
}
