/*
 * Checks the settings screen against the status frames the purifier sends back. power() is called
 * in pairs, so the purifier alternates between on and off. After each step the seven self-test
 * icons are compared by the drawable resource each ImageView was created from, and the speed bars
 * by their enabled state.
 */
package com.dallera.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.stubs.StandInPurifier;

import org.junit.Test;

public class SettingFragmentTest extends PhoneTest {

    private static final int[] ICONS = {R.id.imageView0, R.id.imageView1, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6};

    /**
     * Reads, in ICONS order, the resource id that each icon's drawable was created from, through
     * the Robolectric shadow, so images are compared by id.
     */
    private int[] icons() {
        int[] ids = new int[ICONS.length];
        for (int i = 0; i < ICONS.length; i++) {
            ids[i] = shadowOf(((ImageView) shown().getView().findViewById(ICONS[i])).getDrawable()).getCreatedFromResId();
        }
        return ids;
    }

    private SeekBar bar(int id) {
        return shown().getView().findViewById(id);
    }

    @Test
    public void theSelfTestIconsFollowTheStatusFrameAndResetOnPowerOff() throws Exception {
        StandInPurifier purifier = launchConnected();
        tap(R.id.tv_setting);
        power();
        assertArrayEquals(new int[]{R.mipmap.blub_yellow, R.mipmap.blub_165_n, R.mipmap.blub_365l, R.mipmap.blub_365r,
                R.mipmap.blub_blue, R.mipmap.self_test_fan, R.mipmap.noise}, icons());
        power();
        // A broken lamp 1 and noise change only the second icon and the noise icon; the other
        // icons keep their normal images.
        purifier.setLampBroken(1);
        purifier.setNoisy(true);
        power();
        int[] broken = {R.mipmap.blub_yellow, R.mipmap.b_30, R.mipmap.blub_365l, R.mipmap.blub_365r,
                R.mipmap.blub_blue, R.mipmap.self_test_fan, R.mipmap.noise_dis};
        assertArrayEquals(broken, icons());

        // Power-off resets the five lamp icons to b_60 and the fan icon to its invalid image,
        // while the noise icon stays as last drawn.
        power();
        int[] reset = {R.mipmap.b_60, R.mipmap.b_60, R.mipmap.b_60, R.mipmap.b_60, R.mipmap.b_60,
                R.mipmap.selftest_faninvalid, R.mipmap.noise_dis};
        assertArrayEquals(reset, icons());
        // The same status after the power-off is drawn again.
        power();
        assertArrayEquals(broken, icons());
        power();

        // While the self-test runs a lamp is lit or not, and the noise icon is left as it was.
        purifier.setSelfTest(true);
        purifier.setFanBroken(true);
        // With the self-test bit set, the still-broken lamp 1 is drawn as b_60, not b_30, and the
        // broken fan shows its invalid image.
        power();
        assertArrayEquals(new int[]{R.mipmap.blub_yellow, R.mipmap.b_60, R.mipmap.blub_365l, R.mipmap.blub_365r,
                R.mipmap.blub_blue, R.mipmap.selftest_faninvalid, R.mipmap.noise_dis}, icons());

        // A broadcast whose data is not a status frame changes nothing, so the first icon keeps
        // its last image.
        main.sendBroadcast(new Intent("light_success_power_open").putExtra("data", "5A10 not a status frame at all, no"));
        idle(0);
        assertEquals(R.mipmap.blub_yellow, icons()[0]);
    }

    @Test
    public void theModeRepliesEnableTheirSpeedBarWhichSetsTheWindSpeed() throws Exception {
        StandInPurifier purifier = launchConnected();
        tap(R.id.tv_setting);
        power();
        // Right after power-on, the mute speed bar starts disabled.
        assertFalse(bar(R.id.sb_mute).isEnabled());

        // Each mode button enables only its own bar once the reply comes back. A progress change
        // on that bar sets the matching speed on the purifier: 40 for night, 5 for strong.
        tap(R.id.img_mute);
        assertTrue(bar(R.id.sb_mute).isEnabled());
        assertFalse(bar(R.id.sb_strong_wind).isEnabled());
        bar(R.id.sb_mute).setProgress(40);
        idle(0);
        assertEquals(40, purifier.getNightSpeed());

        tap(R.id.img_strong);
        assertFalse(bar(R.id.sb_mute).isEnabled());
        assertTrue(bar(R.id.sb_strong_wind).isEnabled());
        bar(R.id.sb_strong_wind).setProgress(5);
        idle(0);
        assertEquals(5, purifier.getStrongSpeed());

        // Auto has no bar, and choosing it disables the strong bar again.
        tap(R.id.img_auto);
        assertFalse(bar(R.id.sb_strong_wind).isEnabled());
    }
}
