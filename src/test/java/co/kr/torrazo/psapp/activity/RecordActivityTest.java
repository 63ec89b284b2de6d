/*
 * Tests RecordActivity's usage-history menu. Each area, when clicked, starts its screen with a URL
 * extra built for user number 1001. A TOTALBUYDATA extra at launch opens the total list straight
 * away, and without a user or a login the gated entries start nothing. The stored user comes from
 * BuyListsTest.storeUser, and the login state is set separately.
 */
package co.kr.torrazo.psapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.util.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The usage-history menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Shared by two tests, and 1001 is the user number of the stored row.
     */
    static final String TOTAL_URL = "http://android.sample-webhard.example/_android/_getbuydatalist.php?nUserNumber=1001";

    private static void storeUser(boolean loggedIn) {
        BuyListsTest.storeUser();
        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoginState(loggedIn);
    }

    /**
     * Pops the next started intent, so each check consumes exactly one start. It fails with a
     * NullPointerException if nothing was started.
     */
    private static void assertStarted(RecordActivity a, Class<?> screen, String url) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("URL"));
    }

    @Test
    public void eachEntryOpensItsScreenOrPage() {
        storeUser(true);
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Each entry holds an area id, the screen it must open and the URL extra it must pass. The
        // download area passes no URL, so null is expected.
        Object[][] entries = {
            {R.id.total_area, TotalBuyDataListViewActivity.class, TOTAL_URL},
            {R.id.download_area, LocalDataListViewActivity.class, null},
            {R.id.convert_area, TransRequestActivity.class, "http://m.webhard.example/_android/_gettransrequestdata.php?nUserNumber=1001"},
            {R.id.bookmark_area, MyWebViewActivity.class, "http://m.webhard.example/mypage/wishlist.php"},
            {R.id.cash_area, MyWebViewActivity.class, "http://m.webhard.example/mypage/cashlist.php"},
            {R.id.auto_area, MyWebViewActivity.class, "http://m.webhard.example/mypage/auto_cashlist.php"},
            {R.id.point_area, MyWebViewActivity.class, "http://m.webhard.example/mypage/pointlist.php"},
            {R.id.coupon_area, MyWebViewActivity.class, "http://m.webhard.example/mypage/couponlist.php"},
        };
        // All clicks go to one activity, and each assertStarted pops the intent that the click
        // just produced, so the clicks and the checks stay paired.
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            assertStarted(a, (Class<?>) e[1], (String) e[2]);
        }
    }

    @Test
    public void totalBuyDataExtraJumpsToTheTotalList() {
        storeUser(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("TOTALBUYDATA", true);
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        assertStarted(a, TotalBuyDataListViewActivity.class, TOTAL_URL);
    }

    @Test
    public void totalListNeedsLoginAndTransferRequestsNeedAStoredUser() {
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // With no user row at all, both entries start nothing and show the same toast.
        for (int entry : new int[] {R.id.total_area, R.id.convert_area}) {
            a.findViewById(entry).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals("사용자 정보가 없습니다. 로그인후 다시 시도하십시오.", ShadowToast.getTextOfLatestToast());
        }

        // With a user stored but logged out, the total list is still blocked. Transfer requests
        // need only the stored row.
        storeUser(false);
        a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        a.findViewById(R.id.total_area).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.convert_area).performClick();
        assertEquals(TransRequestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
