/*
 * Checks the menu's saved-device rows, the status screen a row opens and the edit dialog on that
 * screen, starting from two saved purifiers of which only the first is connected. Rows and texts
 * are read from the fragment that shown() returns. The stored list is read back from
 * PreferencesUtils under bluetooth_device_list, so the assertions see what was persisted as well
 * as what is drawn.
 */
package com.dallera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.adapter.BluetoothDeviceAdapter;
import com.dallera.bean.BluetoothBean;
import com.dallera.stubs.StandInPurifier;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SavedDevicesTest extends PhoneTest {

    private StandInPurifier first, second;

    /**
     * Saves purifiers 1 and 2 before launch, waits for level() to reach 30 and opens the menu.
     * Every test below expects the first purifier to be linked at that point.
     */
    private void launchWithTwoSaved() throws Exception {
        first = purifier(1);
        second = purifier(2);
        save(first, second);
        launch();
        idle(5000);
        settle(() -> level() == 30);
        tap(R.id.tv_menu);
    }

    /**
     * The rows are the children of ll_device_content in the shown fragment, in stored order.
     */
    private View row(int index) {
        return ((ViewGroup) shown().getView().findViewById(R.id.ll_device_content)).getChildAt(index);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private List<BluetoothBean> stored() {
        return (List<BluetoothBean>) PreferencesUtils.getObject(main, "bluetooth_device_list");
    }

    /**
     * Opens the dialog with the setting button and clicks one of its buttons.
     * ShadowDialog.getLatestDialog gives the dialog just shown, and every button must close it.
     */
    private void edit(int button) {
        tap(R.id.tv_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theMenuListsTheSavedDevicesWithTheirConnectionState() throws Exception {
        launchWithTwoSaved();
        assertEquals("Air_1 connect:true", ((TextView) row(0).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("Air_2 connect:false", ((TextView) row(1).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(10, ((ImageView) row(0).findViewById(R.id.img_device)).getDrawable().getLevel());
        assertEquals(20, ((ImageView) row(1).findViewById(R.id.img_device)).getDrawable().getLevel());
        // The adapter is checked on its own too: laid out in a 480 by 800 list, it makes one child
        // per stored bean, two here.
        ListView list = new ListView(main);
        list.setAdapter(new BluetoothDeviceAdapter(main, stored()));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());

        // A row click opens the status screen and keeps the first purifier linked. The menu button
        // goes back to the menu, and pressed there it leaves no fragment shown.
        row(0).performClick();
        assertTrue(shown() instanceof DeviceStatusFragment);
        assertTrue(first.isConnected());
        tap(R.id.tv_menu);
        assertTrue(shown() instanceof MenuFragment);
        tap(R.id.tv_menu);
        assertEquals(null, shown());
    }

    @Test
    public void theDeviceStatusShowsTheDeviceRenamesItAndFollowsItsConnection() throws Exception {
        launchWithTwoSaved();
        row(0).performClick();
        idle(0);
        assertEquals("Air_1", text(R.id.tv_name));
        assertEquals("V1.02", text(R.id.tv_hard_ware));
        assertEquals("V2.05", text(R.id.tv_firm_ware));
        // The serial is the address AA:BB:CC:00:00:01 with its colons taken out.
        assertEquals("AABBCC000001", text(R.id.tv_serial));
        assertEquals("Connect", text(R.id.tv_device_status));

        ((TextView) shown().getView().findViewById(R.id.tv_name)).setText("Kitchen");
        // Setting the name text is enough to store it: after idle, the first stored bean and
        // BluetoothController.deviceName carry the new name, and the second entry keeps its own.
        idle(0);
        assertEquals("Kitchen", stored().get(0).getName());
        assertEquals("Air_2", stored().get(1).getName());
        assertEquals("Kitchen", BluetoothController.deviceName);

        // The status text follows the link, so it turns to Disconnect when the purifier goes away,
        // with no tap.
        first.goAway();
        idle(0);
        assertEquals("Disconnect", text(R.id.tv_device_status));

        // An empty stored entry: editing its name renames no other device.
        List<BluetoothBean> list = stored();
        list.set(0, null);
        PreferencesUtils.putObject(main, "bluetooth_device_list", list);
        // The fragment is given position 0 and committed with commitNow, so its view exists before
        // its name text is set.
        DeviceStatusFragment empty = new DeviceStatusFragment();
        Bundle position = new Bundle();
        position.putInt("position", 0);
        empty.setArguments(position);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, empty).commitNow();
        ((TextView) empty.getView().findViewById(R.id.tv_name)).setText("Hall");
        idle(0);
        assertEquals("Air_2", stored().get(1).getName());
    }

    @Test
    public void openingAnotherDeviceThanTheConnectedOneDisconnects() throws Exception {
        launchWithTwoSaved();
        // Opening the second row while the first purifier is linked drops that link, and the
        // screen shows Disconnect.
        row(1).performClick();
        idle(0);
        assertFalse(first.isConnected());
        assertEquals("Disconnect", text(R.id.tv_device_status));
    }

    @Test
    public void theEditDialogConnectsDisconnectsCancelsAndDeletesByAddress() throws Exception {
        launchWithTwoSaved();
        row(0).performClick();
        idle(0);
        // Disconnect, connect and cancel are tried in that order on the same purifier. Connect
        // waits for level() to reach 30 as well as for the link, and cancel leaves the link as it
        // was.
        edit(R.id.tv_disconnect);
        assertFalse(first.isConnected());
        edit(R.id.tv_connect);
        settle(() -> level() == 30 && first.isConnected());
        edit(R.id.tv_cancel);
        assertTrue(first.isConnected());

        // Delete drops the link and removes the entry by address. The remaining entry is the
        // second purifier's, and the menu now shows it as the first row.
        edit(R.id.tv_delete);
        assertFalse(first.isConnected());
        assertEquals(1, stored().size());
        assertEquals(second.getAddress(), stored().get(0).getDeviceAddress());
        assertTrue(shown() instanceof MenuFragment);
        assertEquals("Air_2 connect:false", ((TextView) row(0).findViewById(R.id.tv_device_name)).getText().toString());
    }
}
