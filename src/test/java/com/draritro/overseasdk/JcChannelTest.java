/*
 * Exercises channel 1000, where the proxy hands work to the JC SDK and its activities. It covers
 * 3k one-click and Google logins confirmed by the server, and a Google Play charge that comes back
 * unpaid. It also covers role login, logout, account switch, exit, and the Facebook share, like,
 * invite and event calls. Activities the proxy starts are built by Robolectric from the recorded
 * intents. releaseJc tears down the JC SDK and the Facebook login after each test.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.draritro.overseasdk.entry.CommonSdkShareInfo;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.fenlaria.airfight.R;
import com.jc.overseasdk.JCSdkManager;
import com.jc.overseasdk.activity.JCAccountCenterActivity;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.ChargeState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import playstore.PlayStore;
import sdkserver.OverseasEndpoints;

/** The proxy's jobs after init on channel 1000, where OverseaSdkProxy hands them to the JC SDK. */
public class JcChannelTest extends ProxyTestBase {

    @After
    public void releaseJc() {
        JCSdkManager.getInstance().onDestroy(activity);
        LoginManager.getInstance().logOut();
    }

    private String started(Activity from) {
        // Takes the next started intent off the queue, so each call sees a different start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void tap(int id) {
        // performClick returns true only when the view has a click listener, so a button without
        // one fails here.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
    }

    @Test
    public void jcLoginScreenLoginIsVerifiedByTheServer() throws Exception {
        init(1000);
        proxy.login(activity, new CommonSdkLoginInfo());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(JCLoginAcivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(JCLoginAcivity.class, screen).setup();
        // Opening one-click registration and confirming it must end in loginOnFinish 0.
        tap(R.id.kkk_login_3k_reg);
        tap(R.id.kkk_register_confirm);
        // substring(16) drops "loginOnFinish 0 ", which is 16 characters, and leaves the JSON the
        // game received.
        JSONObject account = new JSONObject(next("loginOnFinish 0").substring(16));
        assertEquals("3k", UserSession.getInstance().loginType);
        // oldUserId is the JC SDK's own user id, while userId is the server's numeric id.
        assertEquals(com.jc.overseasdk.api.UserSession.getInstance().userId, account.getString("oldUserId"));
        assertTrue(account.getString("userId").matches("\\d+"));
        assertEquals("1000", account.getString("platformChanleId"));

        proxy.login(activity, new CommonSdkLoginInfo());
        JCLoginAcivity login = Robolectric.buildActivity(JCLoginAcivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        tap(R.id.kkk_login_google);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The sign-in request is answered with RESULT_OK and returns its own intent as the data.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signIn);
        JSONObject session = new JSONObject(next("loginOnFinish 0").substring(16));
        assertEquals("google", UserSession.getInstance().loginType);
        // After a Google login, the game's userId is the JC session's masterUserId.
        assertEquals(session.getString("userId"), com.jc.overseasdk.api.UserSession.getInstance().masterUserId);
    }

    @Test
    public void jcChargeBuysOnGooglePlayAndTheResultComesBackThroughTheProxy() {
        // setPaid(false) makes the purchase screen end unpaid, so the charge must fail.
        PlayStore.setPaid(false);
        init(1000);
        proxy.charge(activity, ChargeTest.gems(600));
        // The purchase screen is started from the application rather than the activity, once the
        // order is placed.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The order id the proxy got from the server is the same one the JC charge carries.
        assertEquals(GameConfig.getInstance().orderId, ChargeState.getInstance().orderId);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(PlayStore.PurchaseScreen.class, screen).setup().get();
        // The store result comes back through the proxy's onActivityResult with request code
        // 100001. It must reach the JC SDK and end as chargeOnFinish -1.
        proxy.onActivityResult(100001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals("chargeOnFinish -1 charge failure!", next("chargeOnFinish"));
    }

    @Test
    public void jcRolesAccountExitAndFacebook() throws Exception {
        init(1000);
        int logins = OverseasEndpoints.roleLogins.size();
        proxy.onRoleLogin(activity, RoleAndAccountTest.role(0));
        assertEquals("r42", com.jc.overseasdk.api.UserSession.getInstance().roleId);
        // Role login is reported to the server in the background, so the test waits for the count
        // to grow.
        until(() -> OverseasEndpoints.roleLogins.size() > logins);

        proxy.logout(activity);
        // On channel 1000, logout opens the account center instead of logging out at once.
        assertEquals(JCAccountCenterActivity.class.getName(), started(activity));
        assertTrue(proxy.isExitSupported(activity));
        next("logoutOnFinish 0");
        proxy.switchAccount(activity, new CommonSdkLoginInfo());
        assertEquals(JCLoginAcivity.class.getName(), started(activity));

        proxy.checkLoginState(activity);
        // Exit here asks in a message dialog, and confirming it reports exitViewOnFinish 0.
        tap(R.id.kkk_message_confirm);
        next("exitViewOnFinish 0");

        CommonSdkShareInfo link = new CommonSdkShareInfo();
        link.setContentURL("http://play.example/airfight");
        link.setImageURL("http://play.example/shot.png");
        proxy.shareFacebook(activity, link);
        assertEquals("ShareLinkContent", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("kind"));
        // The share result is routed by ShareDialog's request code and reported as event 100. A
        // like is reported as event 101.
        proxy.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("SpecialOnFinish {\"event\":100,\"isFinish\":true,\"platformChanleId\":1000}", next("SpecialOnFinish"));
        proxy.likeFacebook(activity, "http://play.example/page");
        tap(R.id.kkk_like_page);
        assertTrue(next("SpecialOnFinish").contains("\"event\":101"));
        proxy.inviteFacebook(activity, "http://play.example/app", "http://play.example/preview.png");
        assertEquals("com.facebook.APP_INVITE", shadowOf(activity).getNextStartedActivity().getAction());
        proxy.logCustomEvent(activity, 0, "stage_clear", null);
        List<String> events = AppEventsLogger.getLoggedEvents();
        assertEquals("stage_clear", events.get(events.size() - 1));
        assertTrue(proxy.isFeatureSupported(activity));
    }
}
