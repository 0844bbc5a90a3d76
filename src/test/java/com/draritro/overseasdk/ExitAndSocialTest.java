/*
 * Checks exit on channels 1002 and 1001, and on channel 1000 when its init failed. It also checks
 * channel 1001's share, event tracking and customer service. All of these go through the proxy and
 * are judged by the callbacks the game gets and the calls the channel SDKs record.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.deepsea.sdk.SDKEntry;
import com.draritro.overseasdk.dialog.ExitDialog;
import com.draritro.overseasdk.entry.CommonSdkShareInfo;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunShareType;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;
import com.fenlaria.airfight.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.OverseasEndpoints;
import sdkserver.SdkServer;

/** Exit, social and events from OverseaSdkProxy. */
public class ExitAndSocialTest extends ProxyTestBase {

    @After
    public void restoreServer() {
        OverseasEndpoints.register();
    }

    @Test
    public void tapfunsExitConfirmsReleasesAndLogsOut() {
        init(1002);
        SDKEntry tapfuns = SDKEntry.getInstance(activity);
        // On channel 1002, checkLoginState leads straight to the exit callback, with no local
        // dialog.
        proxy.checkLoginState(activity);
        next("exitViewOnFinish 0");
        assertTrue(proxy.isExitSupported(activity));
        // The logout callback must arrive before exit is called. exit must then reach exitGame,
        // logOut and sdkOnDestroy on the channel SDK.
        next("logoutOnFinish 0");
        proxy.exit();
        assertTrue(tapfuns.calls.containsAll(java.util.Arrays.asList("exitGame", "logOut", "sdkOnDestroy")));
    }

    @Test
    public void efunExitLogsOutAndReleases() {
        init(1001);
        assertTrue(proxy.isExitSupported(activity));
        next("logoutOnFinish 0");
        proxy.exit();
        assertTrue(EfunSDK.getInstance().calls.contains("onDestroy"));
    }

    @Test
    public void jcBeforeChannelInitShowsTheLocalExitDialog() {
        // A failing init leaves channel 1000 uninitialised, so exit falls back to the local
        // ExitDialog.
        SdkServer.register("init", null, p -> SdkServer.Reply.error(5, "closed"));
        init(1000);
        proxy.checkLoginState(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.kkk_exit_cancel).performClick();
        settle();
        // Cancel closes the dialog without telling the game anything.
        assertTrue(game.got.isEmpty());
        proxy.checkLoginState(activity);
        // OK dismisses the dialog and reports exitViewOnFinish 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.kkk_exit_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        next("exitViewOnFinish 0");
    }

    @Test
    public void efunShareTrackAndCustomerService() {
        init(1001);
        CommonSdkShareInfo share = new CommonSdkShareInfo();
        // Share type 0 reaches the channel as EFUN_SHARE_FACEBOOK, with the image URL passed as
        // pictureUrl. The game then hears event 103 with isFinish true.
        share.setShareType(0);
        share.setContentTitle("AirFight");
        share.setContentURL("http://play.example/airfight");
        share.setImageURL("http://play.example/shot.png");
        proxy.share(activity, share);
        assertEquals("SpecialOnFinish {\"event\":103,\"isFinish\":true,\"platformChanleId\":1001}", next("SpecialOnFinish"));
        EfunShareEntity sent = (EfunShareEntity) EfunSDK.getInstance().last;
        assertEquals(EfunShareType.EFUN_SHARE_FACEBOOK, sent.shareType);
        assertEquals("http://play.example/shot.png", sent.pictureUrl);

        proxy.trackEvent(activity, "level_10");
        assertEquals("level_10", ((EfunTrackingEventEntity) EfunSDK.getInstance().last).event);
        proxy.openCustomerService(activity);
        assertTrue(EfunSDK.getInstance().calls.contains("efunCustomerService"));
        // Channel 1001 reports no extra features, unlike channel 1000.
        assertFalse(proxy.isFeatureSupported(activity));
    }
}
