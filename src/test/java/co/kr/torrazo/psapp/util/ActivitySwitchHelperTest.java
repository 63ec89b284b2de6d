/*
 * Checks the bottom tab bar of MyWebViewActivity under Robolectric: which tab label is
 * highlighted, which screen each of the six tab areas starts and with which menu_code, and that
 * the transfer tab needs a login. AREAS, TEXTS and SCREENS are parallel tables indexed by tab
 * position 0 to 5, and the menu_code each started intent carries equals that index. setUp clears
 * Common.downloadNumber and grants READ_PHONE_STATE before building the activity, so every test
 * starts the screen from the same state.
 */
package co.kr.torrazo.psapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.activity.TransferFragmentActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bottom tab bar, as the portal screen sets it up. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySwitchHelperTest {
    /**
     * Entry i of AREAS, TEXTS and SCREENS belongs to the same tab; tabs 0, 3 and 4 all open
     * MyWebViewActivity and differ only in the menu_code sent.
     */
    private static final int[] AREAS = {R.id.bottomtab_area1, R.id.bottomtab_area2, R.id.bottomtab_area3,
            R.id.bottomtab_area4, R.id.bottomtab_area5, R.id.bottomtab_area6};
    private static final int[] TEXTS = {R.id.bottomtab_1_txt, R.id.bottomtab_2_txt, R.id.bottomtab_3_txt,
            R.id.bottomtab_4_txt, R.id.bottomtab_5_txt, R.id.bottomtab_6_txt};
    private static final Class<?>[] SCREENS = {MyWebViewActivity.class, TransferFragmentActivity.class,
            StorageFragmentActivity.class, MyWebViewActivity.class, MyWebViewActivity.class, SettingActivity.class};
    private MyWebViewActivity screen;

    @Before
    public void setUp() {
        Common.downloadNumber = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the settings tab is current: it still opens, and every other tab opens its screen
        screen = Robolectric.buildActivity(MyWebViewActivity.class, new Intent().putExtra("menu_code", 5)).setup().get();
    }

    @Test
    public void eachTabOpensItsScreenAndTheCurrentOneIsHighlighted() {
        // Before any click, only index 5, the menu_code the screen was built with, has the
        // highlight colour; the other five use the second colour.
        for (int i = 0; i < 6; i++) {
            int color = ((TextView) screen.findViewById(TEXTS[i])).getCurrentTextColor();
            assertEquals("tab " + i, Color.parseColor(i == 5 ? "#1b77da" : "#868686"), color);
        }
        // A stored user and the logged-in state must be set before clicking, since without them
        // the transfer tab only shows a toast, as the last test checks.
        UserDataTable.insert(screen.getContentResolver(), new UserDataVO("1001", "kim", "Kim", "key1", "", "", 0));
        new PreferencesManager(screen).setLoginState(true);
        for (int i = 0; i < 6; i++) {
            screen.findViewById(AREAS[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own click started, including tab 5, which is already the current one.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals("tab " + i, SCREENS[i].getName(), next.getComponent().getClassName());
            assertEquals("tab " + i, i, next.getIntExtra("menu_code", -1));
        }
    }

    @Test
    public void portalReenteredFromATabHighlightsItOnItsOneBar() {
        // Built with no extras and then sent a new intent with menu_code 3 and a URL, so the
        // new-intent path is tested rather than first creation.
        ActivityController<MyWebViewActivity> c = Robolectric.buildActivity(MyWebViewActivity.class).setup();
        c.newIntent(new Intent().putExtra("menu_code", 3).putExtra("URL", "http://android.filehub.example/cash/cash.php"));
        MyWebViewActivity portal = c.get();
        assertEquals("http://android.filehub.example/cash/cash.php", shadowOf(portal.mWebView).getLastLoadedUrl());
        // One child in the bottom area means the new intent moves the highlight on the existing
        // bar instead of adding a second bar.
        assertEquals(1, ((ViewGroup) portal.findViewById(R.id.bottom_area)).getChildCount());
        assertEquals(Color.parseColor("#1b77da"), ((TextView) portal.findViewById(TEXTS[3])).getCurrentTextColor());
        portal.findViewById(AREAS[0]).performClick();
        // A tab clicked on the re-entered portal still starts its screen with the tab's own
        // menu_code, here 0.
        assertEquals(0, shadowOf(portal).getNextStartedActivity().getIntExtra("menu_code", -1));
    }

    @Test
    public void transferTabWithoutLoginOnlyShowsToast() {
        // No user is stored and no login state is set in this test, so the bottomtab_area2 click
        // starts nothing and only shows the toast.
        screen.findViewById(R.id.bottomtab_area2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("사용자 정보가 없습니다. 로그인후 다시 시도하십시오.", ShadowToast.getTextOfLatestToast());
    }
}
