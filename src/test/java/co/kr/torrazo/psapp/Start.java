package co.kr.torrazo.psapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import co.kr.torrazo.psapp.activity.IntroActivity;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the launcher IntroActivity, with the permissions it asks for
 * granted as a user would, then the screen it opens. Prints each screen and the URL its web view
 * loaded, and writes a screenshot of each to target/screens/. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    // The app silences System.out once its first screen starts; keep the console.
    private static final PrintStream OUT = System.out;

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the service and the next screen have already
        // been started.
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shot(intro, "IntroActivity");
        OUT.println("opened: IntroActivity");
        OUT.println("service started: " + shadowOf(intro).getNextStartedService());

        // The intent the intro started is handed to MyWebViewActivity unchanged, as Android would
        // deliver it.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, next).setup().get();
        // Runs the posted work, so the web view's load is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        OUT.println("opened: " + web.getClass().getSimpleName());
        OUT.println("web view loaded: " + shadowOf(web.mWebView).getLastLoadedUrl());
        shot(web, "MyWebViewActivity");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout, a view can measure 0x0, and createBitmap rejects zero sizes, so each side
        // is at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // mkdirs returns false when the folder already exists; the result is not needed.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OUT.println("screenshot: target/screens/" + name + ".png");
    }
}
