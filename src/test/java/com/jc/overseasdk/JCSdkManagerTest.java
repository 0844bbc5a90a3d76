/*
 * Checks the JCSdkManager entry points the game calls directly: init, Facebook share, like, invite
 * and app events, the exit dialog, reLogin, logout and onDestroy. Results reach the game through
 * the recorder set up in JcTestBase, whose first entry is always the init callback. That is why
 * later callbacks are read from index 1 on. Billing is observed only through whether its broadcast
 * receiver is registered with the application.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCAccountCenterActivity;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.entry.JCSdkFbShareInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;
import com.jc.overseasdk.entry.config.ConfigHolder;
import com.jc.overseasdk.entry.config.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import playstore.PlayStore;
import sdkserver.OverseasEndpoints;

/** Init, Facebook share, like, invite and events, exit, reLogin, logout, destroy. */
public class JCSdkManagerTest extends JcTestBase {

    /**
     * Scans every receiver registered on the application for the billing purchases-updated action.
     * Init registers it and onDestroy removes it, so this tracks whether the billing connection is
     * up.
     */
    private static boolean billingReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.android.vending.billing.PURCHASES_UPDATED")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSetsUpTheServicesAndTellsTheGame() throws Exception {
        assertEquals("initOnFinish 0 init success", callback.got.get(0));
        assertEquals(OverseasEndpoints.GOOGLE_LOGIN_KEY, SdkConfig.getInstance().googleServerClientId);
        assertEquals(SUPPORT_URL, SdkConfig.getInstance().supportUrl);
        assertEquals(SUPPORT_URL, SdkConfig.getInstance().customerServiceUrl);
        assertEquals(PlayStore.publicKeyBase64(), ConfigHolder.getInstance().publicKey);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("af-dev-key", AppsFlyerLib.getInstance().getTrackingDevKey());
        // Registration happens after init returns, so it is polled for.
        waitFor(JCSdkManagerTest::billingReceiverRegistered);
    }

    private Intent share(JCSdkFbShareInfo info) {
        // Returns the intent the share dialog started for result on the game activity; its kind
        // and media extras describe the content chosen.
        JCSdkManager.getInstance().fbShare(game, info);
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        return screen.intent;
    }

    @Test
    public void facebookShareReportsEvent100ThroughTheHostsActivityResult() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        JCSdkFbShareInfo info = new JCSdkFbShareInfo();
        info.setContentURL("http://game.example/");
        info.setImageURL("http://game.example/banner.png");
        // The content type follows what is set. A link and an image URL give link content, and
        // adding two bitmaps gives photo content with media 2. Adding a video as well gives mixed
        // media, and removing the bitmaps leaves video content.
        assertEquals("ShareLinkContent", share(info).getStringExtra("kind"));
        info.setImageBitmaps(Arrays.asList(bitmap, bitmap));
        Intent photos = share(info);
        assertEquals("SharePhotoContent", photos.getStringExtra("kind"));
        assertEquals(2, photos.getIntExtra("media", 0));
        info.setVideoFileUris(Collections.singletonList(video));
        assertEquals("ShareMediaContent", share(info).getStringExtra("kind"));
        info.setImageBitmaps(null);
        assertEquals("ShareVideoContent", share(info).getStringExtra("kind"));

        // The share result comes back only through the game's own onActivityResult with the
        // ShareDialog request code: RESULT_OK reports event 100 with isFinish true, and
        // RESULT_CANCELED with isFinish false.
        JCSdkManager.getInstance().onActivityResult(com.facebook.share.widget.ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("SpecialOnFinish {\"event\":100,\"isFinish\":true,\"platformChanleId\":1000}", callback.got.get(1));
        JCSdkManager.getInstance().onActivityResult(com.facebook.share.widget.ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("SpecialOnFinish {\"event\":100,\"isFinish\":false,\"platformChanleId\":1000}", callback.got.get(2));
    }

    @Test
    public void facebookLikeInviteAndEvents() throws Exception {
        JCSdkManager.getInstance().fbLike(game, "http://game.example/page");
        // Tapping the like view reports event 101 as finished.
        assertTrue(dialog().findViewById(R.id.kkk_like_page).performClick());
        assertEquals("SpecialOnFinish {\"event\":101,\"isFinish\":true,\"platformChanleId\":1000}", callback.got.get(1));

        JCSdkManager.getInstance().fbInvite(game, "http://game.example/app", "http://game.example/preview.png");
        Intent invite = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.APP_INVITE", invite.getAction());
        assertEquals("http://game.example/app", invite.getStringExtra("applink_url"));

        Bundle params = new Bundle();
        params.putString("level", "7");
        // With null params only the event name is logged. With params the entry starts with the
        // name and a colon and lists level=7, and they are the last two entries logged.
        JCSdkManager.getInstance().logEvent(game, 0, "tutorial_done", null);
        JCSdkManager.getInstance().logEvent(game, 1, "level_up", params);
        List<String> events = AppEventsLogger.getLoggedEvents();
        assertEquals("tutorial_done", events.get(events.size() - 2));
        assertTrue(events.get(events.size() - 1).startsWith("level_up:"));
        assertTrue(events.get(events.size() - 1).contains("level=7"));
    }

    @Test
    public void exitViewReportsExit() {
        JCSdkManager.getInstance().showExitView(game);
        assertEquals(string(R.string.kkk_exit_game_confirm), text(dialog(), R.id.kkk_message_content));
        tap(dialog(), R.id.kkk_message_cancel);
        // Cancelling the exit dialog sends no callback, leaving only the init entry.
        assertEquals(1, callback.got.size());
        JCSdkManager.getInstance().showExitView(game);
        tap(dialog(), R.id.kkk_message_confirm);
        assertEquals("exitViewOnFinish 0 exit game", callback.got.get(1));
    }

    @Test
    public void reLoginByLoginType() throws Exception {
        register3k();
        // Gives the first 3k account a bound email, then loads it into UserSession through the
        // account center.
        String userId = UserSession.getInstance().userId, email = "sec" + userId + "@mail.example";
        bindEmail(userId, email);
        JCSdkManager.getInstance().accountCenter(game);
        opened(game, JCAccountCenterActivity.class);
        waitFor(() -> email.equals(UserSession.getInstance().email));
        callback.got.clear();
        JCSdkManager.getInstance().reLogin(game, new JCSdkLoginInfo());
        opened(game, JCLoginAcivity.class);
        tap(dialog(), R.id.kkk_login_3k_reg);
        tap(dialog(), R.id.kkk_register_confirm);
        JSONObject other = loggedIn();
        assertNotEquals(userId, other.getString("userId"));
        // The new account's login has an empty extEmail, so the previous account's email is not
        // carried into the next session.
        assertEquals("", other.getString("extEmail"));

        loginFacebook(Activity.RESULT_OK);
        received("loginOnFinish 0 {\"loginType\":\"facebook\"");
        JCSdkManager.getInstance().reLogin(game, new JCSdkLoginInfo());
        // For a Facebook session, reLogin clears the access token and user id before opening the
        // login screen.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", UserSession.getInstance().userId);
        opened(game, JCLoginAcivity.class);

        loginGoogle(true);
        received("loginOnFinish 0 {\"loginType\":\"google\"");
        JCSdkManager.getInstance().reLogin(game, new JCSdkLoginInfo());
        // For a Google session, the login screen is started asynchronously, after sign-out
        // completes, so it is polled for.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("", UserSession.getInstance().userId);
        assertEquals(-1, UserSession.getInstance().loginState);
        opened(game, JCLoginAcivity.class);
    }

    @Test
    public void logoutAndDestroy() throws Exception {
        loginFacebook(Activity.RESULT_OK);
        received("loginOnFinish 0");
        // logout returns true, reports success to the game, sets loginState to -1 and clears the
        // Facebook token.
        assertTrue(JCSdkManager.getInstance().logout(game));
        assertEquals("logoutOnFinish 0 logout success", received("logoutOnFinish"));
        assertEquals(-1, UserSession.getInstance().loginState);
        assertNull(AccessToken.getCurrentAccessToken());

        waitFor(JCSdkManagerTest::billingReceiverRegistered);
        // Waits for the receiver first, so the assertion after onDestroy proves the receiver was
        // removed and not just never added.
        JCSdkManager.getInstance().onDestroy(game);
        assertFalse(billingReceiverRegistered());
    }
}
