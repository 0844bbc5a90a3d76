/*
 * Robolectric tests that drive DownloadActivity and DownloadManager against a real HTTP server.
 * The server runs on a free loopback port, serves a 20000-byte file at /game.apk and records each
 * Range header it gets. The main path takes two hops. A "download" intent fetches the file and
 * starts the activity again in "install" mode, which then starts an ACTION_VIEW of the package
 * archive. Other tests cover resuming from a .tmp file, the offline notification, the dialog for
 * an existing file, and refusing offline or duplicate downloads; setUp clears the manager
 * singleton so no test sees another's tasks.
 */
package com.solvefen.download;

import static com.draritro.overseasdk.ProxyTestBase.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Each byte is its index cast to byte, so the pattern repeats every 256 bytes and a resume
     * that splices at the wrong offset fails assertArrayEquals.
     */
    private final byte[] apk = new byte[20000];
    /**
     * The Range header of every request, in order. String.valueOf stores a missing header as the
     * text "null", so an empty list means no request reached the server.
     */
    private final List<String> ranges = new ArrayList<String>();
    /**
     * When true, the handler answers 200 with the whole body even if a Range was sent, as a server
     * without range support would.
     */
    private boolean ignoreRange;
    private HttpServer server;
    private String url;
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; the real one is read back when url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Keeps only the digits of the header, so "bytes=5000-" gives offset 5000; with no
            // header, or with ignoreRange, the body starts at 0.
            int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is what is left after the offset, e.g. 20000 - 5000 = 15000
            // bytes with status 206.
            exchange.sendResponseHeaders(range == null || ignoreRange ? 200 : 206, apk.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(apk, from, apk.length - from);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        app = RuntimeEnvironment.getApplication();
        // Clears the static downloadManager so getInstanse builds a fresh manager for each test.
        // Otherwise the task put in refusesOfflineOrTheSamePackageTwice would stay in the map and
        // make later downloads of the same package be refused.
        Field instance = DownloadManager.class.getDeclaredField("downloadManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * fileDir may be null; the first test then reads the directory the activity chose back from
     * the params in the install intent.
     */
    private DownloadParams params(File dir) {
        DownloadParams params = new DownloadParams();
        params.url = url;
        params.packageName = "com.example.game";
        params.fileDir = dir;
        return params;
    }

    private Intent startIntent(String mode, DownloadParams params) {
        return new Intent(app, DownloadActivity.class).putExtra("mode", mode).putExtra("DownloadParams", params);
    }

    /**
     * Polls with until until an activity start is recorded, and the one-element array lets the
     * lambda hand the intent out. Each call consumes that start from the shadow's queue.
     */
    private Intent awaitStarted() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void downloadsThenOpensThePackageInstaller() throws Exception {
        Robolectric.buildActivity(DownloadActivity.class, startIntent("download", params(null))).create();
        Intent install = awaitStarted();
        assertEquals("install", install.getStringExtra("mode"));
        DownloadParams done = (DownloadParams) install.getSerializableExtra("DownloadParams");
        File file = new File(done.fileDir, "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // A partial download lives in game.apk.tmp (the resume test seeds one), so none may be
        // left once game.apk is complete.
        assertFalse(new File(done.fileDir, "game.apk.tmp").exists());
        assertEquals(100, done.getRate());

        // Install mode starts the installer during create itself, so the next started activity is
        // read at once without waiting.
        Robolectric.buildActivity(DownloadActivity.class, install).create();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void redownloadResumesFromThePartialFile() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        // A 5000-byte partial file. The resume must ask for "bytes=5000-", receive the other 15000
        // bytes and append them so that game.apk equals all 20000.
        Files.write(new File(dir, "game.apk.tmp").toPath(), Arrays.copyOf(apk, 5000));
        DownloadParams params = params(dir);
        params.setFilename("game.apk");
        Robolectric.buildActivity(DownloadActivity.class, startIntent("redownload", params)).create();
        awaitStarted();
        assertTrue(ranges.contains("bytes=5000-"));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "game.apk").toPath()));

        // A server that ignores the range sends the whole file, which replaces the partial one.
        ignoreRange = true;
        // Resets to the same starting state: no finished file and a fresh 5000-byte partial. With
        // ignoreRange the server sends all 20000 bytes from offset 0, so keeping the partial and
        // appending would give 25000 bytes and fail the check.
        new File(dir, "game.apk").delete();
        Files.write(new File(dir, "game.apk.tmp").toPath(), Arrays.copyOf(apk, 5000));
        Robolectric.buildActivity(DownloadActivity.class, startIntent("redownload", params)).create();
        awaitStarted();
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "game.apk").toPath()));
    }

    @Test
    public void redownloadOfflinePostsTapToResume() throws Exception {
        // No active network makes the manager treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadParams params = params(Files.createTempDirectory("apk").toFile());
        params.setFilename("game.apk");
        params.setRate(40);
        Robolectric.buildActivity(DownloadActivity.class, startIntent("redownload", params)).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Instead of downloading, the activity posts exactly one notification, and its tap intent
        // restarts the activity in redownload mode.
        assertEquals(1, shadowOf(nm).size());
        Intent resume = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("redownload", resume.getStringExtra("mode"));
        assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
        // No request reached the server while offline.
        assertTrue(ranges.isEmpty());
    }

    @Test
    public void existingApkAsksToInstallDeleteOrCancel() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File file = new File(dir, "game.apk");
        Files.write(file.toPath(), apk);
        // The activity is created and resumed so the dialog has a running activity to show on;
        // download is then called on the manager directly.
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).create().resume().get();
        DownloadManager.getInstanse(screen).download(screen, params(dir), null);
        // game.apk already exists in dir, so instead of downloading, the manager asks what to do.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The neutral button is the delete choice; idle runs any work queued on the main looper
        // before the file is checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
    }

    @Test
    public void refusesOfflineOrTheSamePackageTwice() throws Exception {
        DownloadManager manager = DownloadManager.getInstanse(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored for the second half of the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.download(app, params(Files.createTempDirectory("apk").toFile()), null);
        assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
        // A refused offline request leaves no task for the package.
        assertFalse(manager.isDownloading("com.example.game"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // A task under the package name stands for a download in progress. DownloadTask is an
        // inner class, so it needs manager.new.
        manager.getTaskMap().put("com.example.game", manager.new DownloadTask(params(null), null));
        // A second request for the same package is refused with the busy toast rather than
        // started.
        manager.download(app, params(null), null);
        assertEquals("正在下载,请稍侯留意提示", ShadowToast.getTextOfLatestToast());
    }
}
