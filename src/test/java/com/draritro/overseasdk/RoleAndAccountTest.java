/*
 * Checks how OverseaSdkProxy hands role reports and account actions to the channel SDK chosen by
 * the channel id. Channel 1002 uses SDKEntry, and the server also gets its role reports. Channel
 * 1001 uses EfunSDK. Each test runs init and sometimes login first. Then it calls the proxy and
 * checks the lists in OverseasEndpoints, the recorded state of SDKEntry and EfunSDK, and the
 * Recorder.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.deepsea.constant.UploadType;
import com.deepsea.sdk.SDKEntry;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.entity.EfunPlatformEntity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import sdkserver.OverseasEndpoints;

/** Role reports and account (logout, switchAccount) from OverseaSdkProxy. */
public class RoleAndAccountTest extends ProxyTestBase {

    /**
     * Every test uses the same role, with only the extend type changed. The field values appear in
     * this order in the asserted upload arrays.
     */
    static CommonSdkExtendData role(int extendType) {
        CommonSdkExtendData data = new CommonSdkExtendData();
        data.setExtendType(extendType);
        data.setRoleId("r42");
        data.setRoleName("Ace");
        data.setRoleLevel("12");
        data.setServerId("3");
        data.setServceName("Skyline");
        data.setUserMoney("500");
        data.setVipLevel("2");
        return data;
    }

    /**
     * The server lists keep entries from earlier tests, so callers pass the size noted before the
     * call. With 2 earlier adds, this waits until there are 3 and returns index 2.
     */
    private static JSONObject reported(final List<JSONObject> list, final int before) {
        until(() -> list.size() > before);
        return list.get(before);
    }

    @Test
    public void tapfunsRoleReportsReachServerAndChannel() throws Exception {
        init(1002);
        proxy.login(activity, new CommonSdkLoginInfo());
        next("loginOnFinish 0");
        SDKEntry tapfuns = SDKEntry.getInstance(activity);
        // The sizes are noted after login and before any role call, so only this test's reports
        // are read.
        int logins = OverseasEndpoints.roleLogins.size(), adds = OverseasEndpoints.roleAdds.size();

        proxy.onRoleCreate(activity, role(0));
        JSONObject created = reported(OverseasEndpoints.roleAdds, adds);
        assertEquals("r42", created.getString("role_id"));
        assertEquals(UserSession.getInstance().userId, created.getString("user_id"));
        // The upload array is the UploadType, followed by role id, name, level, server id, server
        // name, money and VIP level, as set in role.
        assertArrayEquals(new Object[] {UploadType.CREATEROLE, "r42", "Ace", "12", "3", "Skyline", "500", "2"}, tapfuns.lastUpload);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.03);
        fix.setLongitude(121.5654);
        // The fine-location permission and a last GPS fix are set before onRoleLogin. The report
        // then carries latitude and longitude joined by a comma: 25.03 and 121.5654 give
        // "25.03,121.5654".
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        proxy.onRoleLogin(activity, role(0));
        JSONObject login = reported(OverseasEndpoints.roleLogins, logins);
        assertEquals("Skyline", login.getString("server_name"));
        assertEquals("25.03,121.5654", login.getString("location"));
        assertEquals("12", login.getString("role_level"));
        assertEquals(UploadType.ENTERGAME, tapfuns.lastUpload[0]);

        proxy.submitExtendData(activity, role(9));
        // A nonstandard extend type such as 9 is passed on unchanged as the first upload element.
        assertEquals(9, tapfuns.lastUpload[0]);
        proxy.roleLoginFeedback(3, true);
        // The feedback line holds the logged-in user's name, then the two arguments as given.
        assertTrue(tapfuns.calls.contains("role_login_feedback " + UserSession.getInstance().userName + " 3 true"));
    }

    @Test
    public void efunRoleReportsOpenThePlatformPage() {
        init(1001);
        proxy.onRoleLogin(activity, role(0));
        // EfunSDK.last holds the platform entity it received last. A role login gives status 1,
        // and submitExtendData with type 4 gives status 4.
        assertEquals(1, ((EfunPlatformEntity) EfunSDK.getInstance().last).getPlatformStatu());
        proxy.submitExtendData(activity, role(4));
        EfunPlatformEntity page = (EfunPlatformEntity) EfunSDK.getInstance().last;
        assertEquals(4, page.getPlatformStatu());
        assertEquals("r42", page.roleId);
    }

    @Test
    public void efunLogoutFromSettingsAndSwitchAccount() {
        init(1001);
        proxy.login(activity, new CommonSdkLoginInfo());
        next("loginOnFinish 0");
        // On channel 1001, logout only opens the system settings page.
        proxy.logout(activity);
        assertTrue(EfunSDK.getInstance().calls.contains("efunSystemSetting"));
        settle();
        // init and login results were already taken by next, so an empty list shows that logout
        // reported nothing by itself.
        assertTrue(game.got.isEmpty());
        EfunSDK.getInstance().tapSettingsLogout();
        next("logoutOnFinish 0");
        // Logging out from the settings page leaves sdkUserId as an empty string rather than null.
        assertEquals("", UserSession.getInstance().sdkUserId);

        // switchAccount has to produce both a logoutOnFinish and a new loginOnFinish with code 0,
        // after which a user id is set again.
        proxy.switchAccount(activity, new CommonSdkLoginInfo());
        next("logoutOnFinish 0");
        next("loginOnFinish 0");
        assertTrue(UserSession.getInstance().sdkUserId.length() > 0);
    }

    @Test
    public void tapfunsLogoutOpensUserCenterAndSwitchAccountLogsInAgain() {
        init(1002);
        // On channel 1002, logout opens the user center, even without an earlier login.
        proxy.logout(activity);
        assertTrue(SDKEntry.getInstance(activity).calls.contains("showUserCenter"));
        proxy.switchAccount(activity, new CommonSdkLoginInfo());
        next("logoutOnFinish 0");
        next("loginOnFinish 0");
    }
}
