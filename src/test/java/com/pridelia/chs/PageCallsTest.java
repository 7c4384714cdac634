/*
 * Checks each method the page can call through its "game" interface, plus Update's MD5 update and
 * copyTo, on an activity that has already started against a temporary server folder. setUp writes
 * that folder's ver.dat before serving it, then waits in Host.start until the game page exists.
 * game is taken from the WebView's registered interface, so the tests call the same object the
 * page gets, which is the activity itself.
 */
package com.pridelia.chs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.valvoro.webgame.Constance;
import com.valvoro.webgame.Update;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.Payment;

/** The calls that the game page makes, each through the object it gets as its JavaScript interface; Update's MD5 update and copyTo. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private GameActivity activity;
    private WebView page;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Offers version 2 with the md5/ list URL; only the MD5 test creates the md5 folder that
        // this list points at.
        Files.writeString(server.getRoot().toPath().resolve("ver.dat"), "2,http://update.game.example/md5/;");
        Host.serve(server.getRoot());
        activity = Host.start();
        page = (WebView) activity.findViewById(R.id.wv1);
        game = (GameActivity) shadowOf(page).getJavascriptInterface("game");
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The known MD5 of "abc"; the "%02x" format gives two lower-case digits per byte, keeping
        // leading zeros such as the 09 here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", game.md5("abc"));
    }

    @Test
    public void makesignListsBuildFilesButVersionSignAndUpdateFolder() throws Exception {
        // An update_tmp folder holding its own md5.dat checks that sign skips that folder. Calling
        // makesign twice checks that the md5.dat written by the first run is left out of the
        // second run's list.
        new File(Host.BUILD + "update_tmp").mkdirs();
        Files.writeString(new File(Host.BUILD + "update_tmp/md5.dat").toPath(), "x");
        game.makesign();
        game.makesign();
        String sign = Host.read("md5.dat");
        assertTrue(sign.contains(Update.getFileMD5(new File(Host.BUILD + "index.html")) + ",index.html;"));
        assertTrue(sign.contains(Update.getFileMD5(new File(Host.BUILD + "data/boot.js")) + ",data/boot.js;"));
        // ver.dat and md5.dat are left out by name, and the copy inside update_tmp is left out
        // with its folder.
        assertFalse(sign.contains("ver.dat") || sign.contains("md5.dat"));
    }

    @Test
    public void browShowsUrlInDialogThatKeepsLinksAndBackCloses() {
        game.brow("http://news.game.example/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView browser = (WebView) dialog.findViewById(R.id.browWebView);
        assertEquals("http://news.game.example/", shadowOf(browser).getLastLoadedUrl());
        // A plain WebViewClient answers false here, so links load inside the dialog rather than in
        // another app.
        assertFalse(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://news.game.example/2"));
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browAndLinkOpenHomePage() {
        game.brow();
        WebView browser = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.browWebView);
        assertEquals(Constance.HOME_PAGE, shadowOf(browser).getLastLoadedUrl());
        game.link();
        // Robolectric records the intent that link() passed to startActivity, so no browser is
        // actually started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Constance.HOME_PAGE, intent.getDataString());
    }

    @Test
    public void addressHandsPageWifiMac() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The MAC reaches the page as a javascript: URL that sets window._a, and that URL becomes
        // the page's last loaded URL.
        game.address();
        assertEquals("javascript:window._a='0a:1b:2c:3d:4e:5f';", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void resetbadgeClearsNotifications() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        game.resetbadge();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void md5UpdateFetchesOnlyChangedFilesThenNothing() throws Exception {
        game.makesign();
        String sign = Host.read("md5.dat");
        File md5 = server.newFolder("md5");
        new File(md5, "data").mkdirs();
        // Builds the server's list from the local one, with index.html's digest replaced by "0"
        // and a data/new.js entry added, so exactly two entries differ from the device. The
        // replace only works because md5 of the file's text matches the digest that makesign
        // wrote.
        String serverSign = sign.replace(game.md5(Host.read("index.html")), "0") + "1,data/new.js;";
        Files.writeString(new File(md5, "md5.dat").toPath(), serverSign);
        Files.writeString(new File(md5, "index.html").toPath(), "new page");
        Files.writeString(new File(md5, "data/new.js").toPath(), "new script");

        Update update = new Update(activity);
        update.compVersion();
        // The update must fetch just the two differing files and then keep the server's list as
        // the local md5.dat.
        assertTrue(update.updateMD5());
        assertEquals("new page", Host.read("index.html"));
        assertEquals("new script", Host.read("data/new.js"));
        assertEquals(serverSign, Host.read("md5.dat"));

        // The file changes on the server but its listed digest does not, so the second run through
        // sysupdate must leave the local page alone: the MD5 update compares listed digests, not
        // file contents.
        Files.writeString(new File(md5, "index.html").toPath(), "unlisted change");
        game.sysupdate();
        ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.wait_msg), dialog.getMessage());
        // sysupdate runs the update on a new thread; waitFor idles the main looper until the
        // posted dismiss has run, and that same post reloads the page exactly once.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals("new page", Host.read("index.html"));
    }

    @Test
    public void tapjoyAndOpenfeintReachTheirServices() {
        game.tapjoy();
        game.openfeint();
        // The service stubs only log under their own tags, so one log line for each tag shows that
        // each call got through.
        assertEquals(1, ShadowLog.getLogsForTag("OfferWall").size());
        assertEquals(1, ShadowLog.getLogsForTag("Dashboard").size());
    }

    @Test
    public void paymentToastsTheServiceAnswer() {
        // Payment answers unpaid by default. setPaid(true) is reset in finally so the static flag
        // cannot leak into other tests.
        game.payment();
        assertEquals(activity.getString(R.string.pp_payment_failed), ShadowToast.getTextOfLatestToast());
        Payment.setPaid(true);
        try {
            game.payment();
        } finally {
            Payment.setPaid(false);
        }
        assertEquals(activity.getString(R.string.pp_payment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToWritesAssetIntoNewFolder() throws Exception {
        // The target folder does not exist yet, so copyTo must create it; the asset's content "1"
        // is the same base version that StartTest reads.
        new Update(activity).copyTo("/data/data/com.pridelia.chs/files/copy/ver.dat", "build/ver.dat");
        assertEquals("1", Host.read("/data/data/com.pridelia.chs/files/copy/ver.dat"));
    }
}
