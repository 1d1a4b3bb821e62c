/*
 * Drives MainActivity against StandInPurifier devices and reads the results off the screen: the
 * device name, the power image's level, the mode buttons' mipmaps, the status texts and
 * animations, and BluetoothController.connected. Most tests start from launchConnected and use
 * power and tap so the purifier sends its frames. One test calls the status-frame handler directly
 * with hex text. Another feeds whole frames as ACTION_DATA_AVAILABLE broadcasts and checks what
 * the app writes back or broadcasts again.
 */
package com.dallera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.stubs.StandInPurifier;
import com.dallera.utils.BleCommands;
import com.dallera.utils.BluetoothController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

public class MainScreenTest extends PhoneTest {

    private StandInPurifier saved;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shows(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int image(int id) {
        // Gives the resource id the drawable was loaded from, so the result can be compared with
        // R.mipmap constants.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSavedPurifierInRangeIsConnectedAndHandshakenFiveSecondsAfterStart() throws Exception {
        saved = launchConnected();
        assertTrue(saved.isConnected());
        assertTrue(BluetoothController.connected);
        assertEquals("Air_1", text(R.id.tv_device_name));
    }

    @Test
    public void thePowerButtonSwitchesThePurifierOnlyWhileConnected() throws Exception {
        StandInPurifier purifier = purifier(1);
        launch();
        // Tapped before any purifier is saved: with no connection, the purifier stays off and the
        // level stays 0.
        tap(R.id.img_power);
        Thread.sleep(100);
        idle(100);
        assertFalse(purifier.isPowerOn());
        assertEquals(0, level());

        // The test expects the app to pick up a list saved after launch and to connect within the
        // next five seconds.
        save(purifier);
        idle(5000);
        settle(() -> level() == 30);
        power();
        assertTrue(purifier.isPowerOn());
        // 20 means powered on; the second power() brings it back to 30.
        assertEquals(20, level());
        assertEquals("Air_1", text(R.id.tv_device_name));
        power();
        assertFalse(purifier.isPowerOn());
        assertEquals(30, level());
    }

    @Test
    public void theStatusFrameShowsTheSelfTestAndTheFaults() throws Exception {
        saved = launchConnected();
        // Each setter only changes the next status frame, which is sent when the power goes on.
        // That is why each check turns the power off and on again.
        saved.setSelfTest(true);
        power();
        assertTrue(shows(R.id.tv_change_color));
        assertTrue(((AnimationDrawable) main.findViewById(R.id.img_quality_a).getBackground()).isRunning());

        power();
        saved.setSelfTest(false);
        saved.setHighTemperature(true);
        power();
        assertEquals(main.getString(R.string.str_high_temperature_pipe), text(R.id.tv_test_result));
        assertTrue(shows(R.id.img_m_wrong));

        power();
        saved.setLampBroken(4);
        // Lamp 4 is the M pipe, so its fault shows str_m_broken and hides the main picture.
        power();
        assertEquals(main.getString(R.string.str_m_broken), text(R.id.tv_test_result));
        assertFalse(shows(R.id.img_main_pic));
    }

    @Test
    public void handleResponseFollowsTheStatusAndAirQualityBits() throws Exception {
        launch();
        // The hex text puts c[1] at byte 6 and c[0] at byte 11. 5F is 01011111: no self-test,
        // temperature normal, all five lamps sound, so byte 6 picks the text. 40 keeps only the
        // temperature bit, so lamp 4 reads broken. 1F clears the temperature bit. C0 and EF set
        // bit 0, the self-test, so no text appears and tv_change_color animates.
        String[][] cases = {
                // status byte, air quality, expected text
                {"C0", "01", ""}, {"EF", "01", ""}, {"40", "01", "str_m_broken"}, {"1F", "01", "str_high_temperature_pipe"},
                {"5F", "01", "str_clean"}, {"5F", "03", "str_pollution_depth"}, {"5F", "04", "str_pollution_severe"}, {"5F", "02", ""}, {"5F", "0A", ""}};
        for (String[] c : cases) {
            ((TextView) main.findViewById(R.id.tv_test_result)).setText("");
            main.blueCallbackImpl.onLightPowerOpen("5A1000000000" + c[1] + "00000000" + c[0] + "0000000000000000");
            main.onWindowFocusChanged(false);
            String expected = c[2].isEmpty() ? "" : main.getString(main.getResources().getIdentifier(c[2], "string", "com.dallera"));
            assertEquals(c[0] + c[1], expected, text(R.id.tv_test_result));
            boolean running = c[0].startsWith("C") || c[0].startsWith("E");
            Object color = main.findViewById(R.id.tv_change_color).getBackground();
            assertEquals(c[0] + c[1], running, color instanceof AnimationDrawable && ((AnimationDrawable) color).isRunning());
        }
        // The last case has no self-test bit, so the result text is shown and tv_change_color is
        // hidden.
        assertTrue(shows(R.id.tv_test_result));
        assertFalse(shows(R.id.tv_change_color));
    }

    @Test
    public void exactlyOneModeButtonTurnsGreenOnThePurifiersReply() throws Exception {
        saved = launchConnected();
        // The purifier is powered on first; each mode tap then draws a reply that turns exactly
        // one button green.
        power();
        int[][] modes = {
                {R.id.img_mute, R.mipmap.night_button_green, R.mipmap.auto_button_grey, R.mipmap.wind_button_grey},
                {R.id.img_auto, R.mipmap.night_button_grey, R.mipmap.auto_button_green, R.mipmap.wind_button_grey},
                {R.id.img_strong, R.mipmap.night_button_grey, R.mipmap.auto_button_grey, R.mipmap.wind_button_green}};
        for (int[] mode : modes) {
            tap(mode[0]);
            idle(0);
            assertArrayEquals(new int[]{mode[1], mode[2], mode[3]},
                    new int[]{image(R.id.img_mute), image(R.id.img_auto), image(R.id.img_strong)});
        }
        // Strong is mode 3, matching the 03 in byte 7 of STRONG_WIND_REPLY.
        assertEquals(3, saved.getMode());

        // After a power cycle the same mode's reply is shown again.
        power();
        power();
        // After the power cycle, tapping the mode chosen before it must still turn that button
        // green.
        tap(R.id.img_strong);
        assertEquals(R.mipmap.wind_button_green, image(R.id.img_strong));
    }

    @Test
    public void aDeviceWithoutThePurifiersServiceIsSentNoCommand() throws Exception {
        StandInPurifier other = purifier(1);
        // The device lacks the purifier's service. The app must still connect, but the power tap
        // changes nothing and the connection stays up.
        other.dropControlService();
        save(other);
        launch();
        idle(5000);
        settle(other::isConnected);
        Thread.sleep(3500); // the second handshake goes out 3 s after the connection
        idle(500);
        tap(R.id.img_power);
        assertEquals(0, level());
        assertTrue(other.isConnected());
    }

    @Test
    public void aPurifierThatGoesAwayLeavesTheDisconnectedView() throws Exception {
        saved = launchConnected();
        power();
        tap(R.id.img_auto);
        // Losing the purifier must reset everything: level 10, the disconnect advice in place of
        // the name, an empty result text, a grey mode button and connected false.
        saved.goAway();
        idle(0);
        assertEquals(10, level());
        assertEquals(main.getString(R.string.str_advices_disconnect), text(R.id.tv_device_name));
        assertEquals("", text(R.id.tv_test_result));
        assertEquals(R.mipmap.auto_button_grey, image(R.id.img_auto));
        assertFalse(BluetoothController.connected);
    }

    @Test
    public void eachReplyIsToldApartByItsLeadingBytes() throws Exception {
        saved = launchConnected();
        saved.goAway(); // it answers nothing more: only the faked replies below reach the app
        idle(0);
        // Gets the GATT the app opened to the saved address; its latest written bytes show what
        // the app sent.
        ShadowBluetoothGatt gatt = Shadow.extract(shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(saved.getAddress())).getBluetoothGatts().get(0));
        reply(BleCommands.HANDSHAKE_STEP1_REPLY);
        // The app writes STEP2 only after some looper time, while STEP3 follows STEP2_REPLY within
        // the idle(0) inside reply.
        idle(300);
        assertArrayEquals(BleCommands.HANDSHAKE_STEP2, gatt.getLatestWrittenBytes());
        reply(BleCommands.HANDSHAKE_STEP2_REPLY);
        assertArrayEquals(BleCommands.HANDSHAKE_STEP3, gatt.getLatestWrittenBytes());

        byte[][] replies = {BleCommands.HANDSHAKE_STEP3_REPLY, BleCommands.BLUE_LIGHT_ON_REPLY, BleCommands.BLUE_LIGHT_OFF_REPLY,
                BleCommands.MUTE_WIND_REPLY, BleCommands.AUTO_WIND_REPLY, BleCommands.STRONG_WIND_REPLY, BleCommands.HANDSHAKE_STEP1};
        String[] actions = {"second_shake_hand_success", "light_success_power_open", "light_success_power_close",
                "set_mute_wind_success", "set_auto_wind_success", "set_strong_wind_success", null};
        for (int i = 0; i < replies.length; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            reply(replies[i]);
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // Broadcast 0 is the injected frame, and the app's own broadcast, if any, is broadcast
            // 1. HANDSHAKE_STEP1 is a command frame and must draw none.
            assertEquals(actions[i], sent.size() < 2 ? null : sent.get(1).getAction());
        }
    }

    private void reply(byte[] frame) {
        // Uses the same "%02X " format as BluetoothLeService's broadcasts, so the app parses the
        // frame as it would one from the service.
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) {
            hex.append(String.format("%02X ", b));
        }
        main.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
                .putExtra(BluetoothLeService.EXTRA_DATA, hex.toString()));
        idle(0);
    }
}
