/*
 * Runs the app once as a new user would, against the sample update folder, and prints what the
 * screen shows while the page loads and after it has loaded, then saves the drawn screen as
 * target/screen.png. Host.serve must run before Host.start so that the update in init() reaches
 * the served folder. Host.stop sits in finally so the server and the proxy properties are cleared
 * even when a step throws.
 */
package com.pridelia.chs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host, as a new user would: Robolectric plays Android, and the update
 * server's stand-in serves stubs/server. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Sends Android log output to standard out, so the update's log lines appear between the
        // printed screens.
        ShadowLog.stream = System.out;
        Host.serve(Host.SAMPLE);
        try {
            GameActivity activity = Host.start();
            System.out.println("Game files at version " + Host.read("ver.dat"));
            View screen = activity.getWindow().getDecorView();
            System.out.println("While the page loads, the screen shows:");
            print(screen);
            WebView page = (WebView) activity.findViewById(R.id.wv1);
            ShadowWebView shadow = shadowOf(page);
            // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the
            // last loaded URL; in showGame that call is what hides frameLayout1.
            shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
            // Runs whatever was posted to the main thread before the second print.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("When the page has loaded, the screen shows:");
            print(screen);
            // Native graphics mode, set on the class, makes this draw real pixels at the decor
            // view's laid-out width and height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            Host.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints only shown leaves: a WebView by its last loaded
     * URL, a TextView by its text. A hidden view is skipped with all its children, which is how
     * the overlay drops out of the second print.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
