/*
 * Checks the add-device flow from the menu against purifiers made by purifier(n): what is stored
 * once a device is confirmed, which device is tried after a "not blue" answer, and when a
 * fruitless search gives up. Each test taps the menu and then the add-device row. It waits until a
 * purifier has its blue light on and the search label shows the found text, and only then answers
 * the blue-light question or leaves.
 */
package com.dallera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.bean.BluetoothBean;
import com.dallera.stubs.StandInPurifier;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.PreferencesUtils;

import org.junit.Test;

import java.util.List;

public class AddDeviceTest extends PhoneTest {

    private String searchText() {
        return ((TextView) main.findViewById(R.id.tv_search)).getText().toString();
    }

    private void search() {
        tap(R.id.tv_menu);
        tap(R.id.ll_add_device);
    }

    /**
     * The found state counts only when both hold: the purifier's light is on and the label reads
     * the found-device string. The tap that follows therefore answers for this purifier.
     */
    private void awaitFound(StandInPurifier purifier) throws InterruptedException {
        settle(() -> purifier.isBlueLightOn() && searchText().equals(main.getString(R.string.str_find_device)));
    }

    @Test
    public void theFoundDeviceIsSavedWhenItsLightIsBlue() throws Exception {
        StandInPurifier purifier = purifier(1);
        launch();
        search();
        awaitFound(purifier);

        tap(R.id.tv_is_blue);
        // Tapping the blue answer turns the purifier's light off, and the test waits for that
        // before reading the stored list.
        settle(() -> !purifier.isBlueLightOn());
        List<BluetoothBean> saved = (List<BluetoothBean>) PreferencesUtils.getObject(main, "bluetooth_device_list");
        assertEquals(1, saved.size());
        assertEquals("AA:BB:CC:00:00:01", saved.get(0).getDeviceAddress());
        assertEquals("V1.02", saved.get(0).getHardware());
        assertEquals("V2.05", saved.get(0).getFirmware());
        assertTrue(shown() instanceof MenuFragment);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ll_device_content)).getChildCount());

        // A later close-light broadcast must not add or drop a saved entry, so the stored list
        // still holds one.
        main.sendBroadcast(new Intent("close_bluetooth_light"));
        idle(0);
        assertEquals(1, ((List<?>) PreferencesUtils.getObject(main, "bluetooth_device_list")).size());
    }

    @Test
    public void notBlueTriesTheNextUnsavedDeviceNotYetTried() throws Exception {
        StandInPurifier first = purifier(1), second = purifier(2), third = purifier(3);
        save(first);
        launch();
        // The first purifier was saved before launch and the app is expected to connect to it on
        // its own; the test waits for that link before searching.
        idle(5000);
        settle(first::isConnected);

        // Starting a search drops the saved link and finds the second purifier. "Not blue" moves
        // on to the third, and a second "not blue" ends with the second purifier connected and the
        // first still not.
        search();
        awaitFound(second);
        assertFalse(first.isConnected());
        tap(R.id.tv_not_blue);
        awaitFound(third);
        assertFalse(second.isConnected());
        tap(R.id.tv_not_blue);
        settle(() -> second.isConnected() && BluetoothController.connected);
        assertFalse(first.isConnected());
    }

    @Test
    public void withNoNewDeviceTheSearchEndsAfter45SecondsAndBackDisconnects() throws Exception {
        StandInPurifier purifier = purifier(1);
        launch();
        search();
        awaitFound(purifier);
        // Leaving the search with the menu button disconnects the found purifier and goes back to
        // the menu.
        tap(R.id.tv_menu);
        settle(() -> !purifier.isConnected());
        assertTrue(shown() instanceof MenuFragment);

        // goAway stops the purifier's adverts, and emptying BluetoothController.scannedAddresses
        // clears what the last search already saw, so this search finds nothing.
        purifier.goAway();
        BluetoothController.scannedAddresses.setLength(0);
        tap(R.id.ll_add_device);
        settle(() -> searchText().startsWith(main.getString(R.string.str_search_device)));
        // At 44 s the label still shows searching, and one more second shows not-found, which pins
        // the timeout between 44 and 45 s.
        idle(44000);
        assertTrue(searchText().startsWith(main.getString(R.string.str_search_device)));
        idle(1000);
        assertEquals(main.getString(R.string.str_device_not_found), searchText());
    }
}
