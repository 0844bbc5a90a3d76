/*
 * Base for the JC SDK tests, run under Robolectric. Before each test it starts the device and the
 * billing service and clears any Facebook login. It records the server's event count, builds a
 * bare Activity as the game and inits JCSdkManager with region 1. A Recorder collects every
 * callback the game receives. The helpers wrap the UI flows the tests repeat: opening and reading
 * activities and dialogs, registering and logging in, and polling for asynchronous results. Each
 * call adds to or consumes shared state, such as the next started intent, the latest dialog and
 * the recorder.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.draritro.overseasdk.ProxyTestBase;

import playstore.PlayStore;
import sdkserver.JcEndpoints;
import sdkserver.OverseasEndpoints;

/**
 * Starts the server stand-in, the Play Store's billing service and a game activity, and inits the
 * JC SDK from JCSdkManager as JcSdkAdapter does (region 1), recording what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JcTestBase {

    /**
     * Passed to init as serviceUrl; the SDK config reports it as both the support and the customer
     * service URL.
     */
    protected static final String SUPPORT_URL = "http://support.example/help";

    /**
     * A plain Activity playing the game, from which SDK screens are started and whose started
     * intents the tests inspect.
     */
    protected Activity game;
    protected final ProxyTestBase.Recorder callback = new ProxyTestBase.Recorder();
    /** How many events the server had kept before this test. */
    private int eventsBefore;

    @Before
    public void startSdk() throws Exception {
        ProxyTestBase.startDevice();
        // LoginManager is a singleton, so a Facebook login from an earlier test would otherwise
        // still be current.
        LoginManager.getInstance().logOut();
        eventsBefore = JcEndpoints.events().size();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        JCSdkManager.getInstance().init(game, initInfo(PlayStore.publicKeyBase64()), callback);
        // Runs the queued main-looper work so the init callback is already at index 0 when the
        // test starts.
        idle();
    }

    /** What the game inits the JC SDK with (region 1), with the given Play key. */
    protected static JCSdkInitInfo initInfo(String payKey) {
        JCSdkInitInfo info = new JCSdkInitInfo();
        info.setLocation(1);
        info.listProductIds = Arrays.asList("gem_60");
        // The same Google key the server checks; the Google login test sees it again as the
        // token's prefix.
        info.googleLoginKey = OverseasEndpoints.GOOGLE_LOGIN_KEY;
        info.googlePaykey = payKey;
        info.serviceUrl = SUPPORT_URL;
        return info;
    }

    @After
    public void stopSdk() {
        // Tears down what init set up, including the billing receiver, so each test starts from a
        // fresh registration.
        JCSdkManager.getInstance().onDestroy(game);
    }

    protected static void setOnline(boolean online) {
        if (online) {
            ProxyTestBase.onWifi();
        } else {
            ProxyTestBase.offline();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        // Delegates polling to ProxyTestBase.until, which runs the main looper between checks.
        ProxyTestBase.until(condition);
    }

    /** The first callback the game received that starts with the prefix, waiting for it. */
    protected String received(String prefix) {
        // Matches the first recorded callback with this prefix, so an older matching entry wins;
        // tests clear callback.got before a repeat login to avoid getting the stale one.
        waitFor(() -> callback.first(prefix, false) != null);
        return callback.first(prefix, false);
    }

    /** The activity that `from` started last, checked to be of the class, created and shown. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Consumes the next started intent, so two calls take two different intents, and fails if
        // it names another class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void tap(Dialog dialog, int id) {
        // performClick returns false when no listener is attached, so the assertion fails if the
        // id names a view that does nothing.
        assertTrue(dialog.findViewById(id).performClick());
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int resId) {
        // Resolves string resources through the application, the same way the SDK screens do.
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Opens the login screen as the game does. */
    protected JCLoginAcivity openLogin() {
        // Each call starts a new login activity, and the game's last started intent is consumed by
        // opened.
        JCSdkManager.getInstance().login(game, new JCSdkLoginInfo());
        return opened(game, JCLoginAcivity.class);
    }

    /** Registers a new 3k account with the one-click name on the login screen; returns the name. */
    protected String register3k() throws InterruptedException {
        openLogin();
        tap(dialog(), R.id.kkk_login_3k_reg);
        // The register form opens with a generated name already filled in; confirming it as shown
        // is the one-click registration.
        String name = text(dialog(), R.id.kkk_register_3k_username);
        tap(dialog(), R.id.kkk_register_confirm);
        // Blocks until the server accepted the account and the game got a successful login.
        received("loginOnFinish 0");
        return name;
    }

    /** Logs in with Facebook on the login screen, the host handing back the given result. */
    protected JCLoginAcivity loginFacebook(int resultCode) {
        JCLoginAcivity login = openLogin();
        tap(dialog(), R.id.kkk_login_fb);
        // The Facebook screen started for result is answered directly with the given code and an
        // empty intent.
        Intent screen = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(screen, resultCode, new Intent());
        return login;
    }

    /** Logs in with Google on the login screen, the host handing back the sign-in intent's account. */
    protected JCLoginAcivity loginGoogle(boolean signedIn) {
        JCLoginAcivity login = openLogin();
        tap(dialog(), R.id.kkk_login_google);
        Intent screen = shadowOf(login).getNextStartedActivityForResult().intent;
        // On success the sign-in intent itself is handed back as the result data; on cancel there
        // is none.
        shadowOf(login).receiveResult(screen, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                signedIn ? screen : null);
        return login;
    }

    /** The events the server received during this test. */
    protected List<String> newEvents() {
        List<String> all = JcEndpoints.events();
        // A subList view, so it also shows events that arrive after this call.
        return all.subList(eventsBefore, all.size());
    }

    /** Binds the email to the 3k account on the server, as the secure email screen does. */
    protected static void bindEmail(String userId, String email) {
        boolean[] bound = {false};
        // Binds with sendEmail, passing 1 as the secure screen's bind; it waits for any response
        // and does not check that the bind succeeded.
        ApiClient.getInstance().sendEmail(userId, email, 1, response -> bound[0] = true);
        waitFor(() -> bound[0]);
    }

    /** The JSON of the game's successful login. */
    protected JSONObject loggedIn() throws Exception {
        // The success callback is "loginOnFinish 0 " followed by the JSON; stripping that prefix,
        // space included, leaves the text to parse.
        return new JSONObject(received("loginOnFinish 0 ").substring("loginOnFinish 0 ".length()));
    }
}
