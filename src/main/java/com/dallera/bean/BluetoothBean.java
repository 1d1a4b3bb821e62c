/*
 * Holds one Bluetooth device's name, address, firmware, hardware and serial strings plus a
 * connected flag; the strings start as null and the flag as false until set. It implements
 * Serializable so an instance can be put in an Intent extra or a Bundle.
 */
package com.dallera.bean;

import java.io.Serializable;

public class BluetoothBean implements Serializable {

    private String name;
    private String deviceAddress;
    private String firmware;
    private String hardware;
    private String serial;
    private boolean isConnect;

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getHardware() {
        return hardware;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * The flag's getter is isConnect and its setter setConnect, so both name the property
     * "connect".
     */
    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

}
