package com.pridelia.chs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.UpdateServer;

/** The host's part in the tests and the launcher: the device's files, the network, the main thread. */
public class Host {

    public static final File SAMPLE = new File("stubs/server");
    public static final String BUILD = com.valvoro.webgame.GameActivity.BUILD_PATH;

    private static UpdateServer server;

    /** Wipes the app's files, then points the update server's address at a stand-in on folder, or nowhere when null. */
    public static void serve(File folder) throws IOException {
        delete(new File("/data/data/com.pridelia.chs"));
        int port;
        if (folder != null) {
            server = new UpdateServer(folder);
            port = server.getPort();
        } else {
            try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Creates GameActivity as the launcher would, and waits until init() has shown the game page. */
    public static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.wv1) != null);
        return activity;
    }

    /** Runs what background threads post to the main thread until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String read(String path) throws IOException {
        return Files.readString(Path.of(path.startsWith("/") ? path : BUILD + path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
