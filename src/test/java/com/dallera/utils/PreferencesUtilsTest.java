/*
 * Checks PreferencesUtils round trips. A list of BluetoothBean stored under a key reads back with
 * the same address, and a key never written reads back as null. putObject refuses an object that
 * is not Serializable with an IllegalArgumentException.
 */
package com.dallera.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dallera.bean.BluetoothBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSerializableObjectComesBackEqual() {
        BluetoothBean bean = new BluetoothBean();
        bean.setName("Air_1");
        bean.setDeviceAddress("AA:BB:CC:00:00:01");
        List<BluetoothBean> list = new ArrayList<>();
        list.add(bean);
        PreferencesUtils.putObject(context, "bluetooth_device_list", list);
        List<BluetoothBean> back = (List<BluetoothBean>) PreferencesUtils.getObject(context, "bluetooth_device_list");
        assertEquals("AA:BB:CC:00:00:01", back.get(0).getDeviceAddress());
        assertEquals(null, PreferencesUtils.getObject(context, "nothing_stored"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anObjectThatIsNotSerializableIsRefused() {
        PreferencesUtils.putObject(context, "thread", new Object());
    }
}
