/*
 * prepare() must come before launch(). It turns on the LE feature and the default adapter and
 * binds BluetoothLeService; launch() then builds the launcher activity and opens the activity it
 * started as MainActivity.
 */
package com.dallera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dallera.activity.BluetoothLeService;
import com.dallera.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the phone that hosts the app under Robolectric: what a phone with Bluetooth LE
 * gives the app (the LE feature, an enabled adapter, BluetoothLeService bound to its real binder,
 * window focus) and the launcher's start of the app.
 */
public final class PhoneHost {

    private PhoneHost() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /**
     * Starts the app as the launcher does and gives MainActivity the window focus. Robolectric
     * plays the splash's fade through to its end while it sets the splash up.
     */
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcherClass, launcher).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.windowFocusChanged(true);
        return main;
    }
}
