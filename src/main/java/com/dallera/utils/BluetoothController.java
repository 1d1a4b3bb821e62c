/*
 * Connects the app to BLE devices and drives them: it scans, binds BluetoothLeService and connects
 * to an address, runs a three-step handshake, then sends light, fan and wind commands from
 * BleCommands. Control arrives mostly as broadcasts to gattReceiver, both GATT events and app
 * commands. Results go back through ControlCallback and further broadcasts. The current address
 * and name, the connected flag and the '#'-joined scan buffers are static and shared with other
 * code. An activity must be supplied (initBluetooth, registerReceivers or bindAndConnect) and a
 * callback set before broadcasts arrive, since both are used without null checks.
 */
package com.dallera.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallera.R;
import com.dallera.activity.BluetoothLeService;
import com.dallera.bean.BluetoothBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 与蓝牙业务层交互的类
 */

public class BluetoothController {
  public static final String TAG = BluetoothController.class.getSimpleName();
  private Activity activity;
  /**
   * Static, so an address set by scanning, auto-connect or a connect_to_bluetooth broadcast is
   * visible everywhere; onServiceConnected connects to whatever it holds when binding completes.
   */
  public static String bluetoothAddress = null;
  public static String deviceName = null;
  /**
   * Becomes true only in onServicesDiscovered, not on the GATT connected event, and false on GATT
   * disconnect.
   */
  public static boolean connected = false;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothLeService bleService;
  /**
   * Chosen in onServicesDiscovered and null until then, so writeBytes and readCharacteristic do
   * nothing before services are discovered.
   */
  private BluetoothGattCharacteristic writeCharacteristic;
  /**
   * Last 40-digit wind reply acted on; an identical repeat is ignored until a light-off reply
   * resets this to empty.
   */
  private String lastResponse = "";
  /**
   * One list per GATT service in discovery order, rebuilt on every discovery.
   */
  private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups =
     new ArrayList<>();
  private BluetoothAdapter.LeScanCallback scanCallback;
  private boolean scanning = false;

  /**
   * Set from the third handshake reply in the form "V1.12"; null until a handshake completes, and
   * stored with the device by saveDevice.
   */
  public String firmwareVersion;
  public String hardwareVersion;

  /**
   * Each entry is followed by '#', so "a#b#" splits into two entries, but an empty buffer splits
   * into one empty string, which the readers below must allow for. Addresses and names are
   * appended together, so index i of both splits belongs to the same device.
   */
  public static StringBuffer scannedAddresses;
  public static StringBuffer scannedNames;
  /**
   * Addresses already picked by reconnectAfterPowerOn; they are skipped in later picks until the
   * buffer is cleared.
   */
  public static StringBuffer pendingAddresses;
  public static String[] pendingAddressArray;

  private boolean receiverRegistered = false;
  /**
   * Set before bindService is called and not cleared in this class; unbindBleService unbinds only
   * when it is true.
   */
  private boolean serviceBound = false;

  private boolean pendingFlag = false;

  public ControlCallback callback;

  /**
   * Called on the thread that handles the broadcast, as each reply or GATT event is processed;
   * onLightPowerOpen gets the first 40 hex digits of the reply.
   */
  public interface ControlCallback {
    void onLightPowerOpen(String result);

    void onConnected();

    void onLightPowerClose();

    void onMuteWindSet();

    void onAutoWindSet();

    void onStrongWindSet();

    void onDisconnected();
  }

  //service连接的回调函数
  private final ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // Completes bindAndConnect: the binder must be BluetoothLeService.LocalBinder, and the
      // connect uses the static bluetoothAddress as it stands now.
      bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
      if (!bleService.initialize()) {
      }
      //连接服务
      bleService.connect(bluetoothAddress);
      Log.i(TAG, "connect:" + bluetoothAddress);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // With bleService null, connectOrScan binds again instead of calling connect.
      bleService = null;
      Log.i(TAG, "onServiceDisconnected...");
    }
  };

  //停止蓝牙扫描10s任务
  Handler handler = new Handler();
  /**
   * Posted by scanLeDevice(true) 10 s ahead; it stops the scan without resetting the scanning
   * flag.
   */
  Runnable stopScanTask = new Runnable() {
    public void run() {
      //超时后停止扫描
      bluetoothAdapter.stopLeScan(scanCallback);
      Log.i(TAG, "超时stopLeScan：10000");
    }
  };

  //连接本地已保存设备任务
  Runnable autoConnectTask = new Runnable() {
    public void run() {
      connectSavedDevice();
      Log.i(TAG, "自动连接本地已保存设备:" + bluetoothAddress);
    }
  };

  //蓝牙指令广播
  private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Registered without a Handler, so onReceive runs on the main thread; the first four actions
      // are GATT events and the rest are app commands.
      final String action = intent.getAction();
      if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
      } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
        connected = false;
        // callback must already be set, or this throws.
        callback.onDisconnected();
        broadcastAction("connect_to_bluetooth_fail");
        Log.i(TAG, "blurtooth connect fail...");
      } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        // 连接建立
        if(bleService != null) {
          onServicesDiscovered(bleService.getSupportedGattServices());
        }
      } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
        // 数据返回
        handleReceivedData(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));

      } else if ("add_bluetooth_device".equals(action)) {

        //扫描蓝牙后连接
        addDevice();
      } else if ("connect_to_bluetooth".equals(action)) {

        //本地连接蓝牙设备
        bluetoothAddress = intent.getStringExtra("address");
        // An empty address makes connectOrScan start a scan instead of connecting.
        connectDevice(bluetoothAddress);
      } else if ("open_bluetooth_light".equals(action)) {

        //发送开灯指令
        openBlueLight();
      } else if ("re_open_bluetooth_light_success".equals(action)) {
        // The one-second sleep in reconnectAfterPowerOn holds this receiver's thread.
        reconnectAfterPowerOn();
      } else if ("dis_connect_to_bluetooth".equals(action)) {

        //断开蓝牙连接
        disconnectDevice();
      } else if ("close_bluetooth_light".equals(action)) {

        //发送紫外灯关闭指令，并保存连接记录
        closeBlueLight();
        // Saves straight after writing the off command, without waiting for its reply.
        saveDevice();
      } else if ("second_shake_hand".equals(action)) {

        //发送第二次握手
        performHandshake();
      } else if ("set_strong_wind_speed".equals(action)) {
        // A missing extra gives 0, which becomes wind byte 0xCE in setStrongWindSpeed.
        int strongWind = intent.getIntExtra("StrongWind", 0);
        setStrongWindSpeed(strongWind);
      } else if ("set_mute_wind_speed".equals(action)) {
        int muteWind = intent.getIntExtra("MuteWind", 0);
        setMuteWindSpeed(muteWind);
      } else if ("modify_device_name".equals(action)) {
        //修改设备名称
        deviceName = intent.getStringExtra("deviceName");
      }
    }
  };

  /**
   * Posted by addDevice 45 s ahead and removed once a connection is started; if it fires,
   * listeners receive scan_bluetooth_end.
   */
  Runnable scanTimeoutTask = new Runnable() {
    public void run() {
      broadcastAction("scan_bluetooth_end");
    }
  };

  /**
   * Replaces the static buffers, so each new controller drops earlier scan results. The
   * auto-connect 5 s later finds a device only if an activity is set and a scan has already found
   * a saved device.
   */
  public BluetoothController() {
    scannedAddresses = new StringBuffer();
    scannedNames = new StringBuffer();
    pendingAddresses = new StringBuffer();
    //5秒后自动连接本地已保存设备
    handler.postDelayed(autoConnectTask, 5000);
  }

  /**
   * Must run before any scan, since scanLeDevice uses bluetoothAdapter. Calling finish does not
   * return from here, so the adapter checks still run. Request code 1 comes back in the activity's
   * onActivityResult.
   */
  public void initBluetooth(Activity a) {
    //初始化蓝牙
    activity = a;

    final BluetoothManager bluetoothManager =
       (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();

    //判断是否支持低功耗蓝牙
    if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Toast.makeText(activity, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
      activity.finish();
    }

    //判断是否支持蓝牙
    if (bluetoothAdapter == null) {
      Toast.makeText(activity, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
      activity.finish();
    } else if (!bluetoothAdapter.isEnabled()) {
      //启动系统蓝牙
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      activity.startActivityForResult(enableBtIntent, 1);
    }
  }

  //service绑定
  public void bindAndConnect(Activity activity, String address) {
    serviceBound = true;
    this.activity = activity;
    bluetoothAddress = address;
    Intent gattServiceIntent = new Intent(this.activity, BluetoothLeService.class);
    // BIND_AUTO_CREATE creates the service if needed; the connect happens later, in
    // onServiceConnected.
    this.activity.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public void setCallback(ControlCallback cb) {
    this.callback = cb;
  }

  /**
   * Three paths: an empty or null address scans, a bound service connects at once, otherwise the
   * service is bound and connects when binding completes.
   */
  public void connectOrScan(String address) {
    if (TextUtils.isEmpty(address)) {
      scanLeDevice(true);
      Log.i(TAG, "scanLeDevice:");
    } else {
      if (bleService != null) {
        bleService.connect(address);
        Log.i(TAG, "连接蓝牙:" + address);
      } else {
        bindAndConnect(activity, address);
        Log.i(TAG, "bindService:" + address);
      }
    }
  }

  /**
   * Not cleared in this class, so a device is recorded at most once per controller, even across
   * scans.
   */
  private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

  public void scanLeDevice(final boolean enable) {
    //开始和停止扫描用同一个回调
    if (scanCallback == null) scanCallback = new BluetoothAdapter.LeScanCallback() {
      @Override
      public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Posting to the UI thread keeps every update to foundDevices and the buffers on one
        // thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            //扫描设备，设备名称包含Air_就认为是目标设备
            if (device.getName() != null && device.getName().contains("Air_") && !foundDevices.contains(
               device)) {
              foundDevices.add(device);
              boolean hasSaved = false;
              // Checks by address string, because foundDevices compares BluetoothDevice objects
              // and the buffers may hold addresses found earlier.
              for (String savedAddress : scannedAddresses.toString().split("#")) {
                if (device.getAddress().equals(savedAddress)) {
                  hasSaved = true;
                }
              }
              if (!hasSaved) {
                scannedAddresses.append(device.getAddress() + "#");
                scannedNames.append(device.getName() + "#");
                Log.i(TAG, "扫描成功：" + scannedAddresses);
              }
            }
          }
        });
      }
    };
    if (enable) {
      //10秒后停止扫描
      handler.postDelayed(stopScanTask, 10000);
      scanning = true;
      bluetoothAdapter.startLeScan(scanCallback);
      Log.i(TAG, "正在扫描。。。");
    } else {
      scanning = false;
      bluetoothAdapter.stopLeScan(scanCallback);
      Log.i(TAG, "false停止扫描。。。");
    }
  }

  //断开蓝牙连接
  public void disconnectDevice() {
    if (bleService != null) {
      bleService.disconnect();
    }
  }

  /**
   * Needs bluetoothAdapter, because scanLeDevice(false) stops the scan through it.
   */
  public void unregisterAll(Activity activity) {
    this.activity = activity;
    if (receiverRegistered) {
      this.activity.unregisterReceiver(gattReceiver);
    }
    handler.removeCallbacks(stopScanTask);
    scanLeDevice(false);
    handler.removeCallbacks(scanTimeoutTask);
  }

  public void registerReceivers(Activity activity) {
    this.activity = activity;
    receiverRegistered = true;
    // From API 33 the receiver is registered as not exported; older versions use the permission
    // form below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.activity.registerReceiver(gattReceiver, buildIntentFilter(),
         Context.RECEIVER_NOT_EXPORTED);
    } else {
      //只接收本应用（持有签名权限）发出的广播
      this.activity.registerReceiver(gattReceiver, buildIntentFilter(),
         "com.dallera.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }

  private void onServicesDiscovered(List<BluetoothGattService> gattServices) {
    if (gattServices == null) {
      return;
    }

    //取第四个服务的第一个特征值作为读写特征值
    if (gattServices != null) {
      characteristicGroups = new ArrayList<>();
      for (BluetoothGattService gattService : gattServices) {
        List<BluetoothGattCharacteristic> gattCharacteristics =
           gattService.getCharacteristics();
        ArrayList<BluetoothGattCharacteristic> charas =
           new ArrayList<BluetoothGattCharacteristic>();
        for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
          charas.add(gattCharacteristic);
        }
        characteristicGroups.add(charas);
      }
      // With fewer than four services, or an empty fourth service, writeCharacteristic keeps its
      // previous value (null on a first connect), yet the connection is still reported below.
      if (characteristicGroups != null && characteristicGroups.size() > 3
         && characteristicGroups.get(3) != null
         && !characteristicGroups.get(3).isEmpty()
         && characteristicGroups.get(3).get(0) != null) {

        writeCharacteristic = characteristicGroups.get(3).get(0);
        // Notifications are enabled on the same characteristic that is later written and read.
        bleService.setCharacteristicNotification(writeCharacteristic, true);
        Log.i(TAG, "connect to blurtooth:" + writeCharacteristic.getUuid().toString());
      }
      connected = true;
      // Throws if no callback was set.
      callback.onConnected();
      broadcastAction("connect_to_bluetooth_success");
      Log.i(TAG, "blurtooth connect sucess...");
    }
  }

  //发送指令
  private void writeBytes(byte[] d) {
    // A characteristic without PROPERTY_WRITE drops the command silently; for example, a
    // notify-only fourth service sends nothing.
    if (characteristicGroups != null && writeCharacteristic != null
       && (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
      writeCharacteristic.setValue(d);
      bleService.writeCharacteristic(writeCharacteristic);
    }
  }

  //指令字符解析
  private static byte hexCharToByte(char c) {
    // Only '0'–'9' and uppercase 'A'–'F' map to 0–15; any other character gives -1.
    return (byte) "0123456789ABCDEF".indexOf(c);
  }

  /**
   * Reads two characters per byte and ignores an odd trailing one; "4C " has length 3, giving one
   * byte, 0x4C.
   */
  public static byte[] hexStringToBytes(String source) {
    byte[] hexBytes = new byte[source.length() / 2];
    char[] array = source.toCharArray();
    for (int indexB = 0, indexH = 0; indexB < hexBytes.length; indexB++) {
      hexBytes[indexB] = (byte) ((hexCharToByte(array[indexH++]) << 4) | (hexCharToByte(
         array[indexH++])));
    }
    return hexBytes;
  }

  /**
   * Sends an implicit broadcast through the activity, which must be set.
   */
  private void broadcastAction(String action) {
    Intent intent = new Intent(action);
    activity.sendBroadcast(intent);
  }

  private void connectDevice(String address) {
    connectOrScan(address);
  }

  //指令处理
  private void handleReceivedData(String str) {
    Log.i(TAG, "data:" + str);

    // 14 hex digits are the first 7 bytes.
    if (truncateHex(str, 14).equals(bytesToHexTruncated(BleCommands.HANDSHAKE_STEP1_REPLY, 14))) {

      // Waits 300 ms, then message 32 writes handshake step 2.
      weakHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          weakHandler.sendEmptyMessage(32);
        }
      }, 300);
    } else if (truncateHex(str, 8).equals(bytesToHexTruncated(BleCommands.HANDSHAKE_STEP2_REPLY, 8))) {

      weakHandler.sendEmptyMessage(48);
    } else if (truncateHex(str, 2).equals(bytesToHexTruncated(BleCommands.HANDSHAKE_STEP3_REPLY, 2))) {

      //获取硬件和固件版本
      String hardware = truncateHex(str, 40).substring(30, 34);
      String firmware = truncateHex(str, 40).substring(34, 38);
      hardwareVersion = "V" + Integer.parseInt(hardware.substring(0, 2)) + "." + hardware.substring(2,
         hardware.length());
      firmwareVersion = "V" + Integer.parseInt(firmware.substring(0, 2)) + "." + firmware.substring(2,
         firmware.length());

      Log.i(TAG, "hardware:" + hardwareVersion + "firmware：" + firmwareVersion);
      Log.i(TAG, "SHAKE_HANDS_RESPONSE_2:握手成功。。。");

      broadcastAction("second_shake_hand_success");
    } else {
      // The light checks and the wind checks below are separate ifs, so one reply can trigger
      // both.
      if (truncateHex(str, 4).equals(bytesToHexTruncated(BleCommands.BLUE_LIGHT_OFF_REPLY, 4))) {

        lastResponse = "";
        callback.onLightPowerClose();
        broadcastAction("light_success_power_close");
      } else if (truncateHex(str, 4).equals(bytesToHexTruncated(BleCommands.BLUE_LIGHT_ON_REPLY, 4))) {

        callback.onLightPowerOpen(truncateHex(str, 40));
        broadcastWithExtra("light_success_power_open", "data",
           truncateHex(str, 40));
      }

      // Digits 15–16 are the low digit of byte 7 and the high digit of byte 8.
      if (truncateHex(str, 4).equals(bytesToHexTruncated(BleCommands.MUTE_WIND_REPLY, 4)) && sliceHex(str, 15,
         17).equals(bytesToHexRange(BleCommands.MUTE_WIND_REPLY, 15, 17))) {
        // A reply identical to the last one acted on is skipped, so repeated notifications fire
        // the callback only once.
        if (!lastResponse.equals(truncateHex(str, 40))) {
          lastResponse = truncateHex(str, 40);
          callback.onMuteWindSet();
          broadcastAction("set_mute_wind_success");
        }
      } else if (truncateHex(str, 4).equals(bytesToHexTruncated(BleCommands.AUTO_WIND_REPLY, 4)) && sliceHex(str, 15,
         17).equals(bytesToHexRange(BleCommands.AUTO_WIND_REPLY, 15, 17))) {

        if (!lastResponse.equals(truncateHex(str, 40))) {
          lastResponse = truncateHex(str, 40);
          callback.onAutoWindSet();
          broadcastAction("set_auto_wind_success");
        }
      } else if (truncateHex(str, 4).equals(bytesToHexTruncated(BleCommands.STRONG_WIND_REPLY, 4)) && sliceHex(str, 15,
         17).equals(bytesToHexRange(BleCommands.STRONG_WIND_REPLY, 15, 17))) {

        if (!lastResponse.equals(truncateHex(str, 40))) {
          lastResponse = truncateHex(str, 40);
          callback.onStrongWindSet();
          broadcastAction("set_strong_wind_success");
        }
      }
    }
  }

  /**
   * Null or empty input gives "", which matches no non-empty reply prefix; otherwise spaces are
   * removed, and a result shorter than endIndex throws StringIndexOutOfBoundsException.
   */
  private String truncateHex(String str, int endIndex) {
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      return str.replace(" ", "").substring(0, endIndex);
    }
  }

  /**
   * Unlike truncateHex, null is not handled here.
   */
  private String sliceHex(String str, int begin, int end) {
    return str.replace(" ", "").substring(begin, end);
  }

  /**
   * Each byte becomes two uppercase digits, e.g. {0x5A, 0x01} gives "5A 01 " and then "5A01",
   * before the prefix is cut; the builder capacity is only a starting size.
   */
  private String bytesToHexTruncated(byte[] data, int endIndex) {
    final StringBuilder stringBuilder = new StringBuilder(data.length);
    for (byte byteChar : data) {
      stringBuilder.append(String.format("%02X ", byteChar));
    }
    return stringBuilder.toString().replace(" ", "").substring(0, endIndex);
  }

  private String bytesToHexRange(byte[] data, int startIndex, int endIndex) {
    final StringBuilder stringBuilder = new StringBuilder(data.length);
    for (byte byteChar : data) {
      stringBuilder.append(String.format("%02X ", byteChar));
    }
    return stringBuilder.toString().replace(" ", "").substring(startIndex, endIndex);
  }

  private void broadcastWithExtra(String action, String key, String value) {
    Intent i = new Intent(action);
    i.putExtra(key, value);
    activity.sendBroadcast(i);
  }

  // 添加的广播
  private static IntentFilter buildIntentFilter() {

    final IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

    intentFilter.addAction("connect_to_bluetooth");
    intentFilter.addAction("open_bluetooth_light");
    intentFilter.addAction("re_open_bluetooth_light_success");
    intentFilter.addAction("dis_connect_to_bluetooth");
    intentFilter.addAction("close_bluetooth_light");
    intentFilter.addAction("add_bluetooth_device");
    intentFilter.addAction("second_shake_hand");
    intentFilter.addAction("set_mute_wind_speed");
    intentFilter.addAction("set_strong_wind_speed");
    intentFilter.addAction("modify_device_name");

    return intentFilter;
  }

  //握手流程的消息处理
  private WeakActivityHandler weakHandler = new WeakActivityHandler(activity) {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 16:

          //读特征码
          readCharacteristic();
          break;
        case 32:

          //第二次握手
          writeBytes(BleCommands.HANDSHAKE_STEP2);
          break;
        case 48:

          //第三次握手
          writeBytes(BleCommands.HANDSHAKE_STEP3);
          break;
      }
    }
  };

  /**
   * Connects to the first saved device whose address contains a scanned address and stops there;
   * with nothing scanned, the empty entries are skipped and no connection is made.
   */
  private void connectSavedDevice() {

    //获取本地保存设备列表
    List<BluetoothBean> bluetoothDevices =
       (List<BluetoothBean>) PreferencesUtils.getObject(activity, "bluetooth_device_list");

    String[] scannedAddressArray = scannedAddresses.toString().split("#");

    if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
      for (int i = 0; i < bluetoothDevices.size(); i++) {
        String address = bluetoothDevices.get(i).getDeviceAddress();
        String name = bluetoothDevices.get(i).getName();
        for (int j = 0; j < scannedAddressArray.length; j++) {
          if (!TextUtils.isEmpty(scannedAddressArray[j]) && address.contains(scannedAddressArray[j])) {
            // 连接
            bluetoothAddress = address;
            deviceName = name;
            connectDevice(address);
            Log.i(TAG, "连接本地保存设备：" + address);
            return;
          }
        }
      }
    }
    Log.i(TAG, "连接本地保存设备结束...");
  }

  /**
   * Connects to the first scanned address that is not saved. willConnect is reset for each
   * address, so after the loop it reflects only the last address checked. With no scan results,
   * the split gives one empty entry; it is not saved, so bluetoothAddress becomes "" and
   * connectOrScan starts a scan.
   */
  private void addDevice() {

    //控制扫描时间45s
    handler.postDelayed(scanTimeoutTask, 45000);

    //获取本地保存设备列表
    List<BluetoothBean> bluetoothDevices =
       (List<BluetoothBean>) PreferencesUtils.getObject(activity, "bluetooth_device_list");

    String[] scannedAddressArray = scannedAddresses.toString().split("#");
    String[] scannedNameArray = scannedNames.toString().split("#");
    boolean willConnect = false;

    if (scannedAddressArray != null && scannedAddressArray.length > 0) {

      for (int i = 0; i < scannedAddressArray.length; i++) {

        //标记位
        willConnect = true;
        if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
          for (BluetoothBean bluetoothBean : bluetoothDevices) {
            String address = bluetoothBean.getDeviceAddress();

            //判断地址是否相等并且唯一性
            if (!TextUtils.isEmpty(address)) {
              if (address.equals(scannedAddressArray[i])) {
                willConnect = false;
              }
            }
          }
        }

        if (willConnect) {
          bluetoothAddress = scannedAddressArray[i];
          deviceName = scannedNameArray[i];
          break;
        }
      }

      if (willConnect) {
        //连接
        connectDevice(bluetoothAddress);
        //移除扫描时间的控制
        handler.removeCallbacks(scanTimeoutTask);
        Log.i(TAG, "正在添加设备:" + bluetoothAddress);
      }
      if (willConnect) {
        broadcastAction("add_bluetooth_device_and_start");
      }
    }
  }

  //写握手2
  public void performHandshake() {
    writeBytes(BleCommands.HANDSHAKE_STEP1);
    weakHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        weakHandler.sendEmptyMessage(16);
      }
    }, 300);
  }

  private void readCharacteristic(){
    if (writeCharacteristic != null) {
      // bleService is used unchecked; this is reached only after a write, so the service is
      // assumed bound.
      bleService.readCharacteristic(writeCharacteristic);
    }
  }

  public void openBlueLight() {
    writeBytes(BleCommands.BLUE_LIGHT_ON);
    Log.i(TAG, "blueLight.write 1 ...");
  }

  //断开蓝牙连接再次连接处理
  public void reconnectAfterPowerOn() {
    try {
      //首先断开蓝牙连接
      disconnectDevice();
      //设定睡眠时间
      Thread.sleep(1000);

      //进行连接
      pendingAddressArray = pendingAddresses.toString().split("#");

      boolean pending = false;
      for (String address : pendingAddressArray) {
        if (address.equals(bluetoothAddress)) {
          pending = true;
        }
      }
      if (!pending) {
        pendingAddresses.append(bluetoothAddress + "#");
        pendingAddressArray = pendingAddresses.toString().split("#");
      }

      //本地保存的设备列表
      List<BluetoothBean> savedDevices = (List<BluetoothBean>) PreferencesUtils.getObject(activity,
         "bluetooth_device_list");

      //获取扫描到的mac地址和设备名称
      String[] scannedAddressArray = scannedAddresses.toString().split("#");
      String[] scannedNameArray = scannedNames.toString().split("#");

      //获取已经保存设备数量
      int savedCount = 0;
      if (savedDevices != null)
        savedCount = savedDevices.size();

      //假如待连接设置数量为0，把待连接设备清空
      if ((scannedAddressArray.length - savedCount - pendingAddressArray.length) == 0) {
        int pendStrLen = pendingAddresses.length();
        pendingAddresses.delete(0, pendStrLen);
        pendingAddressArray = pendingAddresses.toString().split("#");
      }

      // willConnect starts true for each address, then turns false if the address is saved or
      // pending; the first address left true is chosen.
      if (scannedAddressArray != null && scannedAddressArray.length > 0) {
        boolean willConnect = true;
        for (int i = 0; i < scannedAddressArray.length; i++) {
          //标记位
          if (savedDevices != null && savedDevices.size() > 0) {
            willConnect = true;
            for (BluetoothBean bluetoothBean : savedDevices) {
              String address = bluetoothBean.getDeviceAddress();

              //判断地址是否相等并且唯一性
              if (!TextUtils.isEmpty(address)) {
                if (address.equals(scannedAddressArray[i])) {
                  willConnect = false;
                }
              }
            }
          } else {
            willConnect = true;
          }

          for (String addr :pendingAddressArray){
            if(!TextUtils.isEmpty(addr)){
              if (addr.equals(scannedAddressArray[i])) {
                willConnect = false;
              }
            }
          }

          if (willConnect) {
            bluetoothAddress = scannedAddressArray[i];
            deviceName = scannedNameArray[i];
            break;
          }
        }

        if (willConnect) {
          //连接
          connectDevice(bluetoothAddress);
          //移除扫描时间的控制
          handler.removeCallbacks(scanTimeoutTask);
          Log.i(TAG, "正在添加设备:" + bluetoothAddress);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //关闭紫外线
  public void closeBlueLight() {
    writeBytes(BleCommands.BLUE_LIGHT_OFF);
    Log.i(TAG, "unBlueLight.write ...");
  }

  //开风扇
  public void openPower() {
    writeBytes(BleCommands.POWER_ON);
    Log.i(TAG, "openPower.write ...");
  }

  //关风扇
  public void closePower() {
    writeBytes(BleCommands.POWER_OFF);
    Log.i(TAG, "closePower.write ...");
  }

  //弱风
  public void setMuteWindSpeed(int muteWind) {
    // The array from BleCommands is changed in place, so index 9 keeps the last value set by
    // either wind method.
    byte[] bytes = BleCommands.WIND_SPEED;
    // Example: muteWind 0 gives 76, formatted as "4C ", giving byte 0x4C.
    bytes[9] = hexStringToBytes(String.format("%02X ", muteWind + 76))[0];
    Log.d(TAG, "weakSpeedWind" + bytes[9]+";");
    writeBytes(bytes);
  }

  //自动风
  public void setAutoWind() {
    writeBytes(BleCommands.AUTO_WIND);
    Log.i(TAG, "autoWind.write ...");
  }

  //强风
  public void setStrongWind() {
    writeBytes(BleCommands.STRONG_WIND);
    Log.i(TAG, "strongWind.write ...");
  }

  //设置强风调节档位
  public void setStrongWindSpeed(int strongWind) {
    byte[] bytes = BleCommands.WIND_SPEED;
    // Example: strongWind 0 gives 206, "CE", byte 0xCE; from strongWind 50 the sum has three
    // digits, and only the first two become the byte (256 gives 0x10).
    bytes[9] = hexStringToBytes(String.format("%02X ", strongWind + 206))[0];
    Log.d(TAG, "strongSpeedWind" + bytes[9]+";");
    writeBytes(bytes);
  }

  //关闭紫外灯
  public void sendUnBlueLight() {
    writeBytes(BleCommands.UN_BLUE_LIGHT);
    Log.i(TAG, "unBlueLight.write ...");
  }

  //保存连接
  public void saveDevice() {
    //获取本地保存设备列表
    List<BluetoothBean> bluetoothDevices =
       (List<BluetoothBean>) PreferencesUtils.getObject(activity, "bluetooth_device_list");

    if (null == bluetoothDevices) {
      bluetoothDevices = new ArrayList<BluetoothBean>();
    }

    //保存设备信息记录
    BluetoothBean bluetoothBean = new BluetoothBean();
    bluetoothBean.setName(BluetoothController.deviceName);
    bluetoothBean.setFirmware(firmwareVersion);
    bluetoothBean.setHardware(hardwareVersion);
    bluetoothBean.setDeviceAddress(BluetoothController.bluetoothAddress);

    //已保存的设备不重复保存
    boolean saved = false;
    for (BluetoothBean bean : bluetoothDevices) {
      // TextUtils.equals treats two nulls as equal, so with a null address an existing record with
      // a null address counts as saved.
      saved |= bean != null && TextUtils.equals(bean.getDeviceAddress(), BluetoothController.bluetoothAddress);
    }
    if (!saved) {
      bluetoothDevices.add(bluetoothBean);
    }
    PreferencesUtils.putObject(activity, "bluetooth_device_list", bluetoothDevices);
    broadcastAction("save_bluetooth_success");
  }

  /**
   * serviceBound is not reset, so a second call unbinds again.
   */
  public void unbindBleService() {
    if (serviceBound) {
      activity.unbindService(serviceConnection);
    }
  }
}
