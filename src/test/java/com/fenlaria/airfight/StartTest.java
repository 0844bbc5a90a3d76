/*
 * Runs the game's MainActivity under Robolectric after startDevice. The first test waits until
 * MainActivity logs an initOnFinish line, then prints the SDK's log lines and the values
 * InitInfoParser holds, and checks that init ended with code 0. The second test launches on
 * channels 1001 and 1002. It moves the activity through pause, stop, restart and resume and sends
 * it an activity result, then checks that each channel SDK's call list got them.
 */
package com.fenlaria.airfight;

import static com.draritro.overseasdk.ProxyTestBase.setChannel;
import static com.draritro.overseasdk.ProxyTestBase.startDevice;
import static com.draritro.overseasdk.ProxyTestBase.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.deepsea.sdk.SDKEntry;
import com.draritro.overseasdk.entry.parser.InitInfoParser;
import com.efun.sdk.entrance.EfunSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;


/**
 * The README's start: the SDK server stand-in, then the game's launcher activity, which starts
 * the overseas SDK on the manifest's channel (1000); prints what the SDK did and what the game got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServer() throws Exception {
        // This class does not extend ProxyTestBase, so it calls the static startDevice itself.
        startDevice();
    }

    /**
     * The result is found in MainActivity's log under its TAG, not in a callback object. The first
     * initOnFinish line wins, and null means none has been logged yet.
     */
    private static String received() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.startsWith("initOnFinish ")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void launcherStartsTheSdk() {
        System.out.println("Server stand-in on 127.0.0.1:443, Play Store stand-in bound; starting MainActivity (channel 1000, region 1)");
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> received() != null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kkk_sdk")) {
            // Values of "p" made of uppercase hex digits are masked before printing, and other
            // fields are left as they are.
            String msg = item.msg.replaceAll("\"p\":\"[0-9A-F]+\"", "\"p\":\"<encrypted>\"");
            // Lines longer than 160 characters are cut to their first 160 followed by "...".
            System.out.println("SDK:  " + (msg.length() > 160 ? msg.substring(0, 160) + "..." : msg));
        }
        InitInfoParser data = InitInfoParser.getInstance();
        System.out.println("Init data: products " + data.listProductIds + ", Google login key " + data.googleLoginKey
                + ", support page " + data.serviceUrl + ", Play key " + data.googlePaykey.substring(0, 16) + "...");
        System.out.println("Game received: " + received());
        // The 15 characters compared are "initOnFinish" (12), a space, the code 0 and another
        // space.
        assertEquals("initOnFinish 0 ", received().substring(0, 15));
    }

    @Test
    public void launcherForwardsLifecycleAndResultsToTheChannel() {
        // Both call lists are cleared first because they keep entries across tests.
        List<String> efun = EfunSDK.getInstance().calls, tapfuns = SDKEntry.getInstance(null).calls;
        efun.clear();
        tapfuns.clear();
        // Both lists fill over the two launches, so the checks look at what each list holds after
        // both.
        for (int channel : new int[] {1001, 1002}) {
            setChannel(channel);
            ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
            // From a resumed activity, this chain fires onPause, onStop, onRestart, onStart and
            // onResume. The SDKEntry list is not checked for a restart call.
            launcher.pause().stop().restart().resume();
            // Request code 5 shows up in the forwarded calls as "onActivityResult 5" and
            // "handleResult 5".
            launcher.get().onActivityResult(5, Activity.RESULT_OK, null);
        }
        assertTrue(efun.containsAll(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onActivityResult 5")));
        assertTrue(tapfuns.containsAll(Arrays.asList("sdkOnStart", "sdkOnResume", "sdkOnPause", "sdkOnStop", "handleResult 5")));
    }
}
