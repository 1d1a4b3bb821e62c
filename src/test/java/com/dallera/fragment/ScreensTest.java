/*
 * Walks the menu's language, about, user-manual and course screens. Activities the menu starts are
 * not run by themselves here: open() taps a row, takes the intent that the tap started and builds
 * that activity from it. Each pager or tutorial is therefore checked as the app starts it.
 * enabledDot reads the page indicator, which is compared with the pager adapter's page count and
 * current page.
 */
package com.dallera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallera.PhoneTest;
import com.dallera.R;
import com.dallera.activity.AnnouncementsActivity;
import com.dallera.activity.DescriptonActivity;
import com.dallera.activity.InstructionActivity;
import com.dallera.activity.PartNameActivity;
import com.dallera.activity.PlayGiftActivity;
import com.dallera.activity.StandardActivity;
import com.dallera.utils.view.MyGiftView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends PhoneTest {

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * A language counts as marked when its check image is in the selected state.
     */
    private boolean marked(int id) {
        return shown().getView().findViewById(id).isSelected();
    }

    /**
     * A class named in the intent that cannot be loaded fails the test as an AssertionError. A tap
     * that starts nothing leaves intent null, and the call throws a NullPointerException.
     */
    private Activity open(int row) {
        tap(row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the index of the single enabled child of the root view and asserts that no second
     * child is enabled; -1 means none is. On page 0 of a nine-page pager, only child 0 is enabled
     * and 0 comes back.
     */
    private static int enabledDot(Activity pager) {
        ViewGroup dots = pager.findViewById(R.id.root);
        int enabled = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isEnabled()) {
                assertEquals(-1, enabled);
                enabled = i;
            }
        }
        return enabled;
    }

    @Test
    public void theLanguageSwitchReloadsTheLabels() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_language);
        assertTrue(marked(R.id.img_english));
        assertFalse(marked(R.id.img_chinese));

        // Picking Chinese redraws the labels at once: the menu, setting and device-name texts
        // change without a restart, and the menu reopened shows the Chinese about label.
        tap(R.id.ll_chinese);
        assertTrue(marked(R.id.img_chinese));
        assertEquals("菜单", text(R.id.tv_menu));
        assertEquals("设置", text(R.id.tv_setting));
        assertEquals("设备未连接", text(R.id.tv_device_name));
        tap(R.id.tv_menu);
        assertEquals("关于", text(R.id.tv_about));

        tap(R.id.ll_language);
        tap(R.id.ll_english);
        assertEquals("Menu", text(R.id.tv_menu));
    }

    @Test
    @Config(qualifiers = "zh")
    public void theLanguageMarkFollowsTheCurrentLocale() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_language);
        assertTrue(marked(R.id.img_chinese));
        assertFalse(marked(R.id.img_english));
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_about, 2);
        assertEquals("Version 3.0.0", ((TextView) shown().getView().findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void eachUserManualRowOpensItsPager() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_user_manual);
        // Each row holds the row id, the activity it must open and its page count. The last page
        // index is the count minus one, for example 8 for nine announcements.
        Object[][] rows = {{R.id.ll_announcements, AnnouncementsActivity.class, 9}, {R.id.ll_partname, PartNameActivity.class, 2},
                {R.id.ll_instructions, InstructionActivity.class, 11}, {R.id.ll_standard, StandardActivity.class, 2},
                {R.id.ll_descripton, DescriptonActivity.class, 7}};
        for (Object[] row : rows) {
            Activity pager = open((Integer) row[0]);
            assertEquals(row[1], pager.getClass());
            ViewPager viewPager = pager.findViewById(R.id.viewpage);
            assertEquals(row[2], viewPager.getAdapter().getCount());
            assertEquals(0, enabledDot(pager));
            // Moving to the last page must move the enabled dot with it.
            viewPager.setCurrentItem((Integer) row[2] - 1);
            idle(0);
            assertEquals((Integer) row[2] - 1, enabledDot(pager));
            // The pager's menu button must finish the activity.
            pager.findViewById(R.id.tv_menu).performClick();
            assertTrue(pager.isFinishing());
        }
    }

    @Test
    public void onlyTheFifthInstructionPlaysAsAGif() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_user_manual);
        Activity pager = open(R.id.ll_instructions);
        // Pages are zero-based, so only page 4, the fifth, shows img_gif, and pages 3 and 5 show
        // img_pic.
        for (int page : new int[]{3, 4, 5}) {
            ((ViewPager) pager.findViewById(R.id.viewpage)).setCurrentItem(page);
            idle(0);
            View gif = null, pic = null;
            // The page's fragment is picked by its positionId argument, because the fragment
            // manager holds more than the current page.
            for (Fragment f : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("positionId") == page) {
                    gif = f.getView().findViewById(R.id.img_gif);
                    pic = f.getView().findViewById(R.id.img_pic);
                }
            }
            assertEquals(page == 4, gif.getVisibility() == View.VISIBLE);
            assertEquals(page != 4, pic.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void eachCourseRowPlaysItsTutorialGif() throws Exception {
        launch();
        tap(R.id.tv_menu);
        tap(R.id.ll_course);
        // Each course row must open PlayGiftActivity with its matching raw gif, which is read by
        // reflection from the view's giftResId field.
        int[][] rows = {{R.id.ll_choice_lanuage, R.raw.select_language}, {R.id.ll_connect_bluetooth, R.raw.bluetooth_pairing},
                {R.id.ll_quick_start, R.raw.quict_start}};
        for (int[] row : rows) {
            Activity tutorial = open(row[0]);
            assertEquals(PlayGiftActivity.class, tutorial.getClass());
            MyGiftView gif = tutorial.findViewById(R.id.img_gif);
            assertEquals(row[1], (int) ReflectionHelpers.getField(gif, "giftResId"));
            tutorial.findViewById(R.id.tv_menu).performClick();
            assertTrue(tutorial.isFinishing());
        }

        // A tutorial extra that none of the rows use leaves giftResId at -1.
        Activity noTutorial = Robolectric.buildActivity(PlayGiftActivity.class,
                new Intent(main, PlayGiftActivity.class).putExtra("tutorial", 0x40)).setup().get();
        assertEquals(-1, (int) ReflectionHelpers.getField(noTutorial.findViewById(R.id.img_gif), "giftResId"));
    }
}
