/*
 * Checks the launcher's two paths in Robolectric. When the storage, phone-state and account
 * permissions are granted, IntroActivity starts the download service, opens the web view screen
 * with the first-run page URL and finishes. When nothing is granted, it shows a dialog instead of
 * a next screen, and closing that dialog finishes the activity.
 */
package co.kr.torrazo.psapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import co.kr.torrazo.psapp.activity.IntroActivity;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.util.FTPServiceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedStartsServiceAndOpensPortalWithFirstRunUrl() {
        // The grants must come before the activity is built, because setup runs its create and
        // resume steps, and the permission check happens there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // The service must be started before the next screen.
        assertEquals(FTPServiceHandler.class.getName(), shadowOf(intro).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The page URL reaches the web view screen as the "URL" extra, with the package and
        // version as query parameters.
        assertEquals("http://android.service.example/?package=megabang&version=1.3", next.getStringExtra("URL"));
        // The launcher finishes itself once it hands over to the web view screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedShowsDialogWhoseCloseEndsTheApp() {
        // No permissions are granted here, so the denied path runs.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // While permissions are missing, no screen opens.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(intro.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper by the click, so the finish has happened before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }
}
