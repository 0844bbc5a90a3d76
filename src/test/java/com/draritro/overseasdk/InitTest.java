/*
 * Runs the proxy's init against the test server on channels 1001, 1002 and 1000. It checks the
 * parsed server data and what each channel SDK or the JC SDK receives. It then covers the ways
 * init can fail, and the cases where the game gets no init callback at all.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.deepsea.sdk.SDKEntry;
import com.draritro.overseasdk.entry.parser.InitInfoParser;
import com.draritro.overseasdk.util.AesUtils;
import com.efun.sdk.entrance.EfunSDK;
import com.fenlaria.airfight.R;
import com.jc.overseasdk.JCSdkManager;
import com.jc.overseasdk.entry.config.ConfigHolder;
import com.jc.overseasdk.entry.config.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import playstore.PlayStore;
import sdkserver.OverseasEndpoints;
import sdkserver.SdkServer;

/** Init from OverseaSdkProxy on each channel, and its failures. */
public class InitTest extends ProxyTestBase {

    @After
    public void restoreServer() {
        OverseasEndpoints.register();
    }

    @Test
    public void initParsesServerDataAndInitsTheChannel() throws Exception {
        assertEquals("initOnFinish 0 init success", init(1001));
        String key = SdkServer.keyFor("1");
        // Only shows that the key from keyFor round-trips: text encrypted with it decrypts back to
        // the same text.
        assertEquals("{\"ct\":\"init\"}", AesUtils.decrypt(AesUtils.encrypt("{\"ct\":\"init\"}", key), key));
        InitInfoParser parsed = InitInfoParser.getInstance();
        assertEquals(PlayStore.publicKeyBase64(), parsed.googlePaykey);
        assertTrue(parsed.listProductIds.contains("airfight.gems.60"));
        assertTrue(parsed.serviceUrl.startsWith("http://"));
        // No notice was set on the server, so none is parsed.
        assertNull(parsed.noticeEntry);
        assertTrue(EfunSDK.getInstance().calls.containsAll(java.util.Arrays.asList("onCreate", "efunAds", "efunAdsWall")));

        // Each channel gets a fresh proxy, so nothing from the previous init carries over.
        proxy = new OverseaSdkProxy();
        assertEquals("initOnFinish 0 init success", init(1002));
        assertTrue(SDKEntry.getInstance(activity).calls.contains("initSDK"));

        proxy = new OverseaSdkProxy();
        assertEquals("initOnFinish 0 init success", init(1000));
        // On channel 1000, the parsed Google login key, service URL and pay key are copied into
        // the JC SDK's config.
        assertEquals(parsed.googleLoginKey, SdkConfig.getInstance().googleServerClientId);
        assertEquals(parsed.serviceUrl, SdkConfig.getInstance().supportUrl);
        assertEquals(PlayStore.publicKeyBase64(), ConfigHolder.getInstance().publicKey);
        // Releases the JC SDK so later tests start without it.
        JCSdkManager.getInstance().onDestroy(activity);
    }

    @Test
    public void failedInitReportsMinusOne() throws Exception {
        String failure = string(R.string.kkk_common_init_failure);
        SdkServer.register("init", null, p -> SdkServer.Reply.error(7, "server busy"));
        // A server error passes the server's message to the game with code -1.
        assertEquals("initOnFinish -1 server busy", init(1001));

        proxy = new OverseaSdkProxy();
        // A reply without data also fails, with the generic init failure text instead of a server
        // message.
        SdkServer.register("init", null, p -> new SdkServer.Reply(0, null, null));
        assertEquals("initOnFinish -1 " + failure, init(1001));

        proxy = new OverseaSdkProxy();
        offline();
        assertEquals("initOnFinish -1 " + failure, init(1001));
        // Going offline also shows the failure text in an alert.
        assertEquals(failure, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unknownChannelGetsNoCallback() throws Exception {
        // Channel 999 is unknown, so init must end without any callback to the game.
        setChannel(999);
        com.draritro.overseasdk.entry.CommonSdkInitInfo info = new com.draritro.overseasdk.entry.CommonSdkInitInfo();
        info.setLocation(1);
        proxy.init(activity, info, game);
        settle();
        assertTrue(game.got.isEmpty());

        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        android.os.Bundle metaData = app.metaData;
        // With no meta-data, init again ends with no callback. The bundle is put back afterwards
        // so later tests see the app's meta-data.
        app.metaData = null;
        new OverseaSdkProxy().init(activity, info, game);
        app.metaData = metaData;
        settle();
        assertTrue(game.got.isEmpty());
    }
}
