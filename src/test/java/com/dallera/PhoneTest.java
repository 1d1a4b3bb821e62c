/*
 * Base class for the app tests. Each test starts with BluetoothController's static fields cleared
 * and PhoneHost prepared, then uses the helpers here to save purifiers, launch MainActivity, run
 * the main looper and tap views through the window. Looper time moves only inside idle or settle:
 * idle jumps the looper clock, and settle also sleeps so the app's other threads can finish. The
 * power image's drawable level is how the tests read state: 0 with no connection, 30 after the
 * handshake with power off, 20 with power on, 10 after the purifier goes away.
 */
package com.dallera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dallera.activity.MainActivity;
import com.dallera.bean.BluetoothBean;
import com.dallera.stubs.PhoneHost;
import com.dallera.stubs.StandInPurifier;
import com.dallera.utils.BluetoothController;
import com.dallera.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app on the stand-in phone; the purifiers a test puts in range answer it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected MainActivity main;

    @Before
    public void preparePhone() {
        // These fields are static, so values left by one test would otherwise carry into the next
        // test in the same JVM.
        BluetoothController.bluetoothAddress = null;
        BluetoothController.deviceName = null;
        BluetoothController.connected = false;
        PhoneHost.prepare();
    }

    protected static StandInPurifier purifier(int n) {
        // The address ends in the single digit n, so n must be 0 to 9: purifier(1) is
        // AA:BB:CC:00:00:01, named Air_1.
        return new StandInPurifier("AA:BB:CC:00:00:0" + n, "Air_" + n);
    }

    /** Saves these purifiers as the app's stored device list. */
    protected static void save(StandInPurifier... purifiers) {
        List<BluetoothBean> list = new ArrayList<>();
        for (StandInPurifier purifier : purifiers) {
            BluetoothBean bean = new BluetoothBean();
            bean.setDeviceAddress(purifier.getAddress());
            // charAt(16) is the last character of the 17-character address, the n of purifier(n),
            // so the saved name matches that purifier's name.
            bean.setName("Air_" + purifier.getAddress().charAt(16));
            bean.setHardware("V1.02");
            bean.setFirmware("V2.05");
            list.add(bean);
        }
        PreferencesUtils.putObject(RuntimeEnvironment.getApplication(), "bluetooth_device_list", list);
    }

    /** Purifier 1 is saved and in range: 5 s after the start the app connects and shakes hands. */
    protected StandInPurifier launchConnected() throws Exception {
        StandInPurifier saved = purifier(1);
        save(saved);
        launch();
        // Five seconds of looper time covers the app's delay before it connects. settle then waits
        // for level 30, meaning handshaken with power off.
        idle(5000);
        settle(() -> level() == 30);
        return saved;
    }

    protected int level() {
        return ((ImageView) main.findViewById(R.id.img_power)).getDrawable().getLevel();
    }

    /** Taps the power button and waits for the purifier's reply. */
    protected void power() throws InterruptedException {
        // Waits for any change in level, so it returns on the first reply, whether that reply
        // turned the power on or off.
        final int before = level();
        tap(R.id.img_power);
        settle(() -> level() != before);
    }

    protected MainActivity launch() throws Exception {
        main = PhoneHost.launch().get();
        return main;
    }

    protected static void idle(long millis) {
        // Runs the tasks due within this window and advances the clock; it never waits for other
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, giving the app's own threads real time. */
    protected static void settle(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 1000 rounds of 10 ms sleep plus 10 ms looper time, about ten seconds of
        // each, before failing.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    protected Fragment shown() {
        // Runs pending fragment transactions first, so the fragment found is the one currently
        // shown.
        idle(0);
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Taps as a finger does: a touch at the centre of the view with this id (on the fragment shown,
     * else on the main screen), dispatched to the window, so a covered view is not reached.
     */
    protected void tap(int id) {
        tap(id, 1);
    }

    /** Taps this many times, each before the app has handled the one before: a quick double tap. */
    protected void tap(int id, int times) {
        Fragment fragment = shown();
        View view = fragment == null ? null : fragment.getView().findViewById(id);
        view = view == null ? main.findViewById(id) : view;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at (100, 200) that is 40 wide and 20 tall is touched at (120, 210).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        // All the taps are queued before this, so the app handles them together.
        idle(0);
    }
}
