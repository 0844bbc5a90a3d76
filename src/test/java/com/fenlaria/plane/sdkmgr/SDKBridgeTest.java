package com.fenlaria.plane.sdkmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenlaria.airfight.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKBridgeTest {

    @Test
    public void launcherGivesContextAndScriptsReadAppFacts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, SDKMgr.getContext());
        assertEquals("101", SDKBridge.getString("game_id"));
        assertEquals("1000", SDKBridge.getString("KKKPlatformId"));
        assertEquals(1000, SDKBridge.getInt("3KWAN_Platform_ChanleId"));
        assertEquals("0", SDKBridge.getString("no_such_key"));
        assertEquals(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()),
                Utils.getResourceId(activity, "app_name", "string"));
    }
}
