/*
 * Shared Robolectric setup for the OverseaSdkProxy tests. Before each test it starts SdkServer and
 * makes the device online, with Play services installed and the Play Store billing service bound.
 * It then builds a plain Activity and a new proxy, and empties the call lists kept by EfunSDK and
 * SDKEntry. Subclasses start the proxy with init and read what the game got from the Recorder
 * through next and until. Those helpers pump the main looper and poll, because SDK results arrive
 * later from background work or posted messages. The static helpers only touch RuntimeEnvironment,
 * so tests that do not extend this class can import them.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.deepsea.sdk.SDKEntry;
import com.efun.sdk.entrance.EfunSDK;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jc.overseasdk.api.JCSdkCallBack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import playstore.PlayStore;
import sdkserver.SdkServer;

/** Starts the server stand-in and joins an OverseaSdkProxy to an activity as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ProxyTestBase {

    protected Activity activity;
    protected OverseaSdkProxy proxy;
    /**
     * JUnit makes a new instance for each test, so every test starts with its own empty Recorder.
     */
    protected final Recorder game = new Recorder();

    /** Records what the game receives from either SDK, in got, as "callback code message". */
    public static class Recorder implements JCSdkCallBack {
        /**
         * Results are kept in the order they arrive. add and first are synchronized because
         * callbacks can come from other threads, but tests that read got directly, such as
         * isEmpty, are not.
         */
        public final List<String> got = new ArrayList<String>();

        /**
         * Each line is the callback name, the code and the text, so code 0 with an empty message
         * gives "initOnFinish 0 ".
         */
        public void initOnFinish(String message, int code) { add("initOnFinish " + code + " " + message); }
        public void loginOnFinish(String result, int code) { add("loginOnFinish " + code + " " + result); }
        public void logoutOnFinish(String message, int code) { add("logoutOnFinish " + code + " " + message); }
        public void ReloginOnFinish(String result, int code) { add("ReloginOnFinish " + code + " " + result); }
        public void chargeOnFinish(String message, int code) { add("chargeOnFinish " + code + " " + message); }
        public void exitViewOnFinish(String message, int code) { add("exitViewOnFinish " + code + " " + message); }
        /**
         * SpecialOnFinish carries no code, so its line is only the name and the result.
         */
        public void SpecialOnFinish(String result) { add("SpecialOnFinish " + result); }

        private synchronized void add(String s) {
            got.add(s);
        }

        /** The first result that starts with the prefix (null for none), taken out when take is set. */
        public synchronized String first(String prefix, boolean take) {
            // The list is scanned oldest first. When two results share the prefix, the earlier one
            // is returned, and the later one stays for the next call.
            for (String s : got) {
                if (s.startsWith(prefix)) {
                    if (take) {
                        // The loop returns right after this removal, so iteration never goes on
                        // over the changed list.
                        got.remove(s);
                    }
                    return s;
                }
            }
            return null;
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server, network and Play Store are set up before the activity and proxy exist.
        startDevice();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        proxy = new OverseaSdkProxy();
        // These getInstance objects outlive a single test. Without clearing, a contains check
        // could pass on a call made in an earlier test.
        EfunSDK.getInstance().calls.clear();
        SDKEntry.getInstance(activity).calls.clear();
    }

    /** The server stand-in runs; the device is online, with the Play Store and Play services. */
    public static void startDevice() throws Exception {
        SdkServer.start();
        onWifi();
        bindPlayStore();
        installPlayServices();
    }

    /** The device is on a Wi-Fi network (Robolectric's default one has no name, which ApiClient needs). */
    public static void onWifi() {
        // The network is connected Wi-Fi with subtype 0 and marked available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info is a quoted network name, in the form Android uses for SSIDs.
        shadowOf(wifi).setExtraInfo("\"AirFight-WiFi\"");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** The device has no network. */
    public static void offline() {
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The device has Google Play services. */
    public static void installPlayServices() {
        PackageInfo services = new PackageInfo();
        // Only the package name is set, which is enough for the package manager to list Play
        // services as installed.
        services.packageName = GoogleApiAvailability.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
    }

    /** The Play Store's billing service, as the device hands it to the JC channel's Google Play pay. */
    public static void bindPlayStore() {
        // Any bindService call whose intent matches this action and package is connected to the
        // PlayStore binder, under a BillingService component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE),
                new ComponentName(PlayStore.PACKAGE, "BillingService"), PlayStore.binder(RuntimeEnvironment.getApplication()));
    }

    /**
     * The channel id is written into the meta-data of the app's own package, so later reads of
     * that key see the new value.
     */
    public static void setChannel(int id) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putInt("3KWAN_Platform_ChanleId", id);
    }

    /** Inits on the channel as the launcher does (region 1) and returns the init result. */
    protected String init(int channel) {
        // The channel goes into the meta-data before proxy.init runs.
        setChannel(channel);
        CommonSdkInitInfo info = new CommonSdkInitInfo();
        info.setLocation(1);
        proxy.init(activity, info, game);
        // The result is taken out of the list, so a later next("initOnFinish") waits for a new
        // one.
        return next("initOnFinish");
    }

    /** Waits for, takes and returns the first result of that callback. */
    protected String next(String callback) {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // match out.
        String[] found = new String[1];
        // The added space keeps one callback name from matching a longer name. Callers may also
        // add the code, so "loginOnFinish 0" only matches a login with code 0.
        until(() -> (found[0] = game.first(callback + " ", true)) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        // 500 rounds of at most a 20 ms sleep give about 10 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling runs tasks posted to the main thread, so results posted from background
            // threads reach the Recorder before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // assertTrue with false throws an AssertionError, which fails the test with "timed out".
        assertTrue("timed out", false);
    }

    /** Lets pending requests finish. */
    protected static void settle() {
        final long end = System.currentTimeMillis() + 500;
        // For 500 ms of wall-clock time, the looper is pumped and background threads run.
        until(() -> System.currentTimeMillis() > end);
    }

    protected static String dialogText(int id) {
        // This reads from the most recently shown dialog only.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    protected String string(int id) {
        return activity.getString(id);
    }
}
