/*
 * Checks the start-up path of splash screen, then the background update, then the game page from
 * the build folder, under three server states: out of reach, the sample folder, and a version
 * whose files arrive in steps. Each test serves its own folder first, and tearDown stops the
 * server so the proxy properties do not carry into the next test.
 */
package com.pridelia.chs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void splashThenBaseVersionPageWhenServerOutOfReach() throws Exception {
        Host.serve(null);
        // With only create() run, the content's first child is an ImageView and wv1 is absent; the
        // page appears once waitFor runs what the background thread posts.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertNull(activity.findViewById(R.id.wv1));

        Host.waitFor(() -> activity.findViewById(R.id.wv1) != null);
        WebView page = (WebView) activity.findViewById(R.id.wv1);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("file://" + Host.BUILD + "index.html", shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertSame(activity, shadow.getJavascriptInterface("game"));
        View overlay = activity.findViewById(R.id.frameLayout1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, overlay.getVisibility());

        // With no server in reach, the build folder holds version 1 and the base page, and boot.js
        // holds the same text as in the sample-server test.
        assertEquals("1", Host.read("ver.dat"));
        assertTrue(Host.read("index.html").contains("base version"));
        assertEquals("window._l='en';window._p='chs';", Host.read("data/boot.js"));
    }

    @Test
    public void updatesThroughEveryNewerVersionAndKeepsItOnRestart() throws Exception {
        Host.serve(Host.SAMPLE);
        Host.start();
        assertEquals("3", Host.read("ver.dat"));
        assertTrue(Host.read("index.html").contains("version 2"));
        assertTrue(Host.read("data/game.js").contains("version: 3"));
        assertTrue(Host.read("data/level.js").contains("level"));
        assertEquals("window._l='en';window._p='chs';", Host.read("data/boot.js"));
        // Nothing may be written beside the build folder, which the test checks through the ../
        // path.
        assertFalse(new File(Host.BUILD + "../outside.js").exists());

        // After stop the sample server is gone, so the second start must keep version 3 and the
        // version 2 page already on disk.
        Host.stop();
        Host.start();
        assertEquals("3", Host.read("ver.dat"));
        assertTrue(Host.read("index.html").contains("version 2"));
    }

    @Test
    public void keepsVersionUntilItsListAndEveryFileArrive() throws Exception {
        Path root = Files.createTempDirectory("server");
        Files.writeString(root.resolve("ver.dat"), "2,%@2.dat;");
        Host.serve(root.toFile());
        Host.start();
        // The list file named for version 2 is absent, so the version stays at 1.
        assertEquals("1", Host.read("ver.dat"));

        Files.writeString(root.resolve("2.dat"), "%@index.html,index.html;%@game.js,data/game.js;");
        Files.writeString(root.resolve("game.js"), "var game = 2;");
        Host.start();
        // The list is present but index.html is not served, so version 1 and the base index.html
        // stay, even though game.js could be fetched.
        assertEquals("1", Host.read("ver.dat"));
        assertTrue(Host.read("index.html").contains("base version"));

        Files.writeString(root.resolve("index.html"), "version 2");
        Host.start();
        // Once every listed file is served, the same start moves to version 2.
        assertEquals("2", Host.read("ver.dat"));
        assertEquals("version 2", Host.read("index.html"));
    }
}
