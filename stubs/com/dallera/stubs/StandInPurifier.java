/*
 * All work runs as posts on a main-looper Handler, so adverts and replies arrive only as the test
 * lets that looper run. accept() puts Link between the GATT shadow and the app's callback. Each
 * write is answered one post later by answer(), which switches on the command's second byte: it
 * updates state, notifies a frame built by status(), or, for the first handshake step, leaves the
 * reply to be read. Once goAway() clears inRange, adverts, new connections and answers stop.
 */
package com.dallera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dallera.utils.BleCommands;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Stand-in for the air purifier: a device is not rebuilt here. Robolectric's Bluetooth shadows
 * are the radio. The stand-in advertises itself every second to the LE scans that run, accepts a
 * GATT connection with four services (its read/write/notify characteristic first in the fourth),
 * answers each written command from its own state as BleCommands lays out, and notifies the
 * disconnection when it goes away. The setters put it into a state, faults included.
 */
public class StandInPurifier {

    private static final int NIGHT = 1, AUTO = 2, STRONG = 3;

    private final String address;
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private boolean inRange = true;
    private boolean controlService = true;

    private boolean power;
    private boolean blueLight;
    private boolean selfTest;
    private boolean highTemperature;
    private boolean fanBroken;
    private boolean noisy;
    private int lampsSound = 0x1F;
    private int airQuality = 1;
    private int mode;
    private int nightSpeed;
    private int strongSpeed = 13;

    public StandInPurifier(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        radio.post(advertise);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inRange) {
                return;
            }
            for (BluetoothAdapter.LeScanCallback scan :
                    new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -50, new byte[0]);
            }
            radio.postDelayed(this, 1000);
        }
    };

    private void accept(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        // A real GATT lists its services in handle order; Robolectric keeps them in a HashSet.
        try {
            Field services = ShadowBluetoothGatt.class.getDeclaredField("discoverableServices");
            services.setAccessible(true);
            services.set(shadowGatt, new LinkedHashSet<BluetoothGattService>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < 3; i++) {
            shadowGatt.addDiscoverableService(new BluetoothGattService(uuid(0x1800 + i), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        if (controlService) {
            BluetoothGattService service = new BluetoothGattService(uuid(0xFFE0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic = new BluetoothGattCharacteristic(uuid(0xFFE1),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
        radio.post(() -> Shadow.<ShadowBluetoothGatt>extract(gatt).notifyConnection(address));
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    /** The purifier's side of the link: passes the radio's events on and answers each write. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            final byte[] command = c.getValue().clone();
            radio.post(() -> answer(command));
        }

        void notifyApp(byte[] frame) {
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic, frame);
        }
    }

    private void answer(byte[] command) {
        if (!inRange) {
            return;
        }
        Link link = (Link) Shadow.<ShadowBluetoothGatt>extract(gatt).getGattCallback();
        switch (command[1]) {
            case 0x01:
                // The first handshake reply waits to be read.
                characteristic.setValue(BleCommands.HANDSHAKE_STEP1_REPLY.clone());
                break;
            case 0x02:
                link.notifyApp(BleCommands.HANDSHAKE_STEP2_REPLY.clone());
                break;
            case 0x03:
                byte[] versions = BleCommands.HANDSHAKE_STEP3_REPLY.clone();
                versions[15] = 0x01; // hardware V1.02
                versions[16] = 0x02;
                versions[17] = 0x02; // firmware V2.05
                versions[18] = 0x05;
                link.notifyApp(versions);
                link.notifyApp(power ? status() : BleCommands.BLUE_LIGHT_OFF_REPLY.clone());
                break;
            case 0x10:
                blueLight = true;
                link.notifyApp(status());
                break;
            case 0x11:
                blueLight = false;
                link.notifyApp(BleCommands.BLUE_LIGHT_OFF_REPLY.clone());
                break;
            case 0x12:
                power = true;
                link.notifyApp(status());
                break;
            case 0x13:
                power = false;
                link.notifyApp(BleCommands.BLUE_LIGHT_OFF_REPLY.clone());
                break;
            case 0x20:
                mode = NIGHT;
                link.notifyApp(BleCommands.MUTE_WIND_REPLY.clone());
                break;
            case 0x21:
                mode = AUTO;
                link.notifyApp(BleCommands.AUTO_WIND_REPLY.clone());
                break;
            case 0x22:
                mode = STRONG;
                link.notifyApp(BleCommands.STRONG_WIND_REPLY.clone());
                break;
            case 0x23:
                // Wind speed is taken without a reply frame.
                int speed = command[9] & 0xFF;
                if (speed >= 206) {
                    strongSpeed = speed - 206;
                } else {
                    nightSpeed = speed - 76;
                }
                break;
            default:
                break;
        }
    }

    /** The status frame, from the purifier's state. */
    private byte[] status() {
        byte[] frame = BleCommands.BLUE_LIGHT_ON_REPLY.clone();
        frame[6] = (byte) ((airQuality / 10) << 4 | airQuality % 10);
        frame[10] = (byte) ((fanBroken ? 0 : 0x20) | lampsSound);
        frame[11] = (byte) ((selfTest ? 0x80 : 0) | (highTemperature ? 0 : 0x40) | lampsSound);
        frame[18] = (byte) (noisy ? 0 : 0x01);
        return frame;
    }

    /** The purifier leaves: its connection drops, scans no longer see it, it answers nothing. */
    public void goAway() {
        inRange = false;
        if (gatt != null) {
            Shadow.<ShadowBluetoothGatt>extract(gatt).notifyDisconnection(address);
        }
    }

    public String getAddress() {
        return address;
    }

    public boolean isPowerOn() {
        return power;
    }

    public boolean isBlueLightOn() {
        return blueLight;
    }

    public boolean isConnected() {
        return gatt != null && Shadow.<ShadowBluetoothGatt>extract(gatt).isConnected();
    }

    public int getMode() {
        return mode;
    }

    public int getNightSpeed() {
        return nightSpeed;
    }

    public int getStrongSpeed() {
        return strongSpeed;
    }

    /** Leaves out the fourth service, the one with the purifier's characteristic: a device of another kind. */
    public void dropControlService() {
        controlService = false;
    }

    public void setSelfTest(boolean selfTest) {
        this.selfTest = selfTest;
    }

    public void setHighTemperature(boolean highTemperature) {
        this.highTemperature = highTemperature;
    }

    public void setFanBroken(boolean fanBroken) {
        this.fanBroken = fanBroken;
    }

    public void setNoisy(boolean noisy) {
        this.noisy = noisy;
    }

    /** Lamp 0 to 4 broken; lamp 4 is the M pipe. */
    public void setLampBroken(int lamp) {
        lampsSound &= ~(1 << lamp);
    }

    /** 1 clean, 3 depth, 4 severe; other codes have no view of their own. */
    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }
}
