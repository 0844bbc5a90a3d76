/*
 * Checks the static SDKBridge and Utils helpers that the game's scripts call, with a new
 * MainActivity built before each test. The helpers cover app meta-data and device values read as
 * strings, ints or floats; notifications scheduled with AlarmManager; file listings of a folder or
 * of the assets; the game log file; the web view screen; and running tasks on the UI and GL
 * threads. SDKBridge calls take no context, so the first test checks that launching MainActivity
 * leaves it in SDKMgr.
 */
package com.fenlaria.plane.sdkmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.webkit.WebView;

import com.fenlaria.airfight.ActivityWeb;
import com.fenlaria.airfight.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        // Building the launcher with setup is what registers it with SDKMgr, which the later
        // SDKBridge calls depend on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherGivesContextAndScriptsReadAppFacts() {
        assertSame(activity, SDKMgr.getContext());
        // The APK version comes back as the int 1, and the bundleVersion key gives the same value
        // as the string "1".
        assertEquals(1, SDKBridge.getAPKVersion());
        assertEquals("1", SDKBridge.getString("bundleVersion"));
        assertEquals("1.0", SDKBridge.getString("bundleVersionName"));
        assertEquals("101", SDKBridge.getString("game_id"));
        assertEquals("1000", SDKBridge.getString("KKKPlatformId"));
        assertEquals("1", SDKBridge.getString("KKKPlatformChildId"));
        assertEquals("1000", SDKBridge.getString("3KWAN_Platform_ChanleId"));
        assertEquals(1000, SDKBridge.getInt("3KWAN_Platform_ChanleId"));
        // An unknown key gives 0f from getFloat and "0" from getString. The "imei" key also gives
        // "0" here.
        assertEquals(0f, SDKBridge.getFloat("no_such_key"), 0f);
        assertEquals("0", SDKBridge.getString("no_such_key"));
        assertEquals("0", SDKBridge.getString("imei"));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0A:1B:2C:3D:4E:5F");
        // The MAC comes from the WifiManager connection info, so it is set there before reading.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("0A:1B:2C:3D:4E:5F", SDKBridge.getString("MAC"));
    }

    @Test
    public void alertsAreScheduledShownWhenDueAndCancelled() throws Exception {
        // The two entries are split on ';' and their fields on ','. This schedules two alarms, and
        // the first field of each (7 and 8) is the id that cancelAllAlert uses.
        SDKBridge.startAllAlert("7,60,Energy,Your energy is full;8,120,Boss,The boss is back");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm due = alarms.getNextScheduledAlarm();
        // The earliest alarm is the "Energy" entry, whose second field is 60, and it triggers more
        // than 50 000 ms after now.
        assertTrue(due.triggerAtTime > System.currentTimeMillis() + 50_000);
        // Sending the PendingIntent by hand plays the alarm firing, and idling the main looper
        // delivers it, which posts the notification.
        due.operation.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Energy", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());

        // Cancelling by both ids removes the scheduled alarms and the notification already shown.
        SDKBridge.cancelAllAlert("7;8");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void listsFilesOfTheAssetsOrAFolderAllOrFiltered() throws Exception {
        File dir = Files.createTempDirectory("list").toFile();
        new File(dir, "maps").mkdir();
        new File(dir, "level1.png").createNewFile();
        // The first argument 0 lists a file-system folder. Entries are "0@" for a file and "1@"
        // for a folder, and each ends with ';'.
        String all = SDKBridge.getAllFileNames(0, dir.getPath(), "__all");
        assertEquals(Arrays.asList("0@level1.png", "1@maps"), sorted(all));
        // Any filter other than "__all" keeps only names that start with it, so "level" drops
        // "maps".
        assertEquals("0@level1.png;", SDKBridge.getAllFileNames(0, dir.getPath(), "level"));
        // A folder that does not exist gives an empty string.
        assertEquals("", SDKBridge.getAllFileNames(0, new File(dir, "none").getPath(), "__all"));
        // The first argument 1 lists the assets folder "levels" instead.
        assertEquals(Arrays.asList("0@readme", "1@level1.txt"), sorted(SDKBridge.getAllFileNames(1, "levels", "__all")));
        assertEquals("0@level1.txt;", SDKBridge.getAllFileNames(1, "levels", "level"));
    }

    private static java.util.List<String> sorted(String list) {
        // split drops trailing empty strings, so the last ';' adds no entry. The fixed-size list
        // from Arrays.asList can still be sorted in place.
        java.util.List<String> names = Arrays.asList(list.split(";"));
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void gameLogIsAppendedTrimmedOrFails() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), ".airfightDownLoad/airfight.log");
        // An empty message returns 0 and creates no file, and an appended line returns 1.
        assertEquals(0, SDKBridge.printLogToFile(""));
        assertFalse(log.exists());
        assertEquals(1, SDKBridge.printLogToFile("first"));
        assertEquals("first\n", new String(Files.readAllBytes(log.toPath())));

        byte[] big = new byte[1024 * 1024];
        Arrays.fill(big, (byte) 'a');
        // The log is filled with 1 MiB of bytes directly, to reach the trimming case.
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(big);
        }
        assertEquals(2, SDKBridge.printLogToFile("last"));
        // After trimming, 512 * 1024 bytes remain plus the new "last\n" line, 524 293 bytes in
        // all, and the call returns 2.
        assertEquals(512 * 1024 + "last\n".length(), log.length());

        log.delete();
        // When the log path is a directory, writing fails and the call returns 102.
        log.mkdir();
        assertEquals(102, SDKBridge.printLogToFile("lost"));
    }

    @Test
    public void openWebViewShowsTheUrl() {
        SDKBridge.openWebView("https://news.example/today");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), started.getComponent().getClassName());
        // The web screen is built from the started intent, so the URL it loads comes from that
        // intent's extras.
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, started).setup().get();
        WebView view = (WebView) shadowOf(web).getContentView();
        assertEquals("https://news.example/today", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void utilsRunTasksAndKeepPaths() {
        final int[] runs = new int[1];
        Runnable count = new Runnable() {
            public void run() {
                runs[0]++;
            }
        };
        Utils.runOnUiThread(activity, count);
        Utils.runOnGlThread(activity, count);
        // Of these three calls exactly two run the task. The third passes a plain Activity built
        // without setup.
        Utils.runOnGlThread(Robolectric.buildActivity(Activity.class).get(), count);
        assertEquals(2, runs[0]);

        // The download path is static, so the old value is put back for other tests.
        String old = Utils.getDownloadPath();
        Utils.setDownloadPath("/sdcard/game");
        assertEquals("/sdcard/game", Utils.getDownloadPath());
        Utils.setDownloadPath(old);

        assertTrue(Utils.getResourceId(activity, "app_name", "string") != 0);
        // An unknown resource name gives 0, as Resources.getIdentifier does.
        assertEquals(0, Utils.getResourceId(activity, "no_such_name", "string"));
    }
}
