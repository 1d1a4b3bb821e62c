/*
 * Checks how the app starts. The splash must hand over to MainActivity, whose scan finds a
 * purifier in range and ends when the activity is destroyed. With Bluetooth off, the app must ask
 * for it, then scan on approval or finish on refusal. A second back within two seconds must exit
 * the process. For that last case a SecurityManager turns System.exit into an exception, so the
 * test keeps running and can read the exit status.
 */
package com.dallera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.stubs.PhoneHost;
import com.dallera.utils.BluetoothController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class LaunchTest extends PhoneTest {

    @Test
    public void theSplashOpensTheMainScreenWhichScansForPurifiers() throws Exception {
        // The purifier is only created, not saved; the test expects the scan to find it anyway.
        purifier(1);
        long start = SystemClock.uptimeMillis();
        // Robolectric plays the fade through to its end while it sets the activity up.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // SystemClock follows the looper clock here, so this measures the splash's delay of at
        // least 3 s in looper time.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(splash.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> app = PhoneHost.launch();
        idle(1000);
        // The app appends "#" after each address, so a single purifier in range gives exactly this
        // string.
        assertEquals("AA:BB:CC:00:00:01#", BluetoothController.scannedAddresses.toString());
        app.pause().stop().destroy();
        // Destroying the activity must unregister the scan callback.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withBluetoothOffTheAppAsksToEnableIt() throws Exception {
        // With Bluetooth off and always-available scanning off, nothing can serve a scan, so the
        // app has to ask for Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        launch();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user turns it on
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Approval with the adapter now on must start exactly one scan.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        assertFalse(main.isFinishing());

        // Cancelling the same request must finish the activity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // After tapping tv_menu, the first back only returns to the main screen: no fragment is
        // shown and no toast appears.
        tap(R.id.tv_menu);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(null, shown());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second back shows the exit toast and starts the two-second window.
        assertEquals(main.getString(R.string.str_exit_application), ShadowToast.getTextOfLatestToast());
        // After 2000 ms the window has run out, so this back only starts a new window and does not
        // exit.
        idle(2000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        SecurityManager system = System.getSecurityManager();
        // checkPermission is allowed through so that installing this manager and restoring the old
        // one both succeed; only exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("no exit");
        } catch (SecurityException exit) {
            // The app must exit with status 0 and also finish the activity.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        assertTrue(main.isFinishing());
        idle(2000);
    }
}
