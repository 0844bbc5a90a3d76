/*
 * Checks the proxy's login on channels 1001 and 1002. Login is refused before init and confirmed
 * by the test server afterwards. On 1001 the server's notice dialog follows a login. Login fails
 * with loginOnFinish -1 when either the channel or the server rejects it.
 */
package com.draritro.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draritro.overseasdk.activity.WebviewPageActivity;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.efun.sdk.entrance.EfunSDK;
import com.fenlaria.airfight.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.OverseasEndpoints;
import sdkserver.SdkServer;

/** Login from OverseaSdkProxy, verified by the server. */
public class LoginTest extends ProxyTestBase {

    @Test
    public void loginIsRefusedBeforeInit() {
        // No init ran, so login shows the init failure alert, never calls the channel and never
        // answers the game.
        proxy.login(activity, new CommonSdkLoginInfo());
        settle();
        assertEquals(string(R.string.kkk_common_init_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(game.got.isEmpty());
        assertFalse(EfunSDK.getInstance().calls.contains("efunLogin"));
    }

    @Test
    public void efunLoginIsVerifiedAndShowsTheNotice() throws Exception {
        OverseasEndpoints.notice = new JSONObject().put("title", "Maintenance")
                .put("content", "Servers rest on Sunday 10:00-12:00. <b>Double gems</b> for every pilot until then!")
                .put("btn_text", "Details").put("url", "support.example/notice");
        // The notice is set only for init and cleared in finally, so init reads it and no other
        // test sees it.
        try {
            init(1001);
        } finally {
            OverseasEndpoints.notice = null;
        }
        proxy.login(activity, new CommonSdkLoginInfo());
        // oldUserId is the channel's own user id, and userId is the server's numeric one.
        JSONObject session = new JSONObject(next("loginOnFinish 0").substring("loginOnFinish 0 ".length()));
        String userId = session.getString("userId");
        assertTrue(userId.matches("\\d+"));
        assertEquals(UserSession.getInstance().sdkUserId, session.getString("oldUserId"));
        assertEquals(string(R.string.kkk_common_login_success), ShadowToast.getTextOfLatestToast());

        assertEquals("Maintenance", dialogText(R.id.kkk_notice_title));
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kkk_notice_content);
        // The content's layout and height exist only after the dialog is laid out, so the test
        // waits for both.
        until(() -> content.getLayout() != null && content.getHeight() > 0);
        assertTrue(content.getLineCount() > 1);
        // The last line's bottom must fit within the view's height, so the long notice text is not
        // cut off.
        assertTrue(content.getLayout().getLineBottom(content.getLineCount() - 1) <= content.getHeight());
        ShadowDialog.getLatestDialog().findViewById(R.id.kkk_notice_action).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://support.example/notice", page.getStringExtra("url"));
    }

    @Test
    public void tapfunsLoginCarriesTheGameAndAFailedLoginGivesMinusOne() throws Exception {
        init(1002);
        proxy.login(activity, new CommonSdkLoginInfo());
        next("loginOnFinish 0");
        assertEquals("tapfuns", UserSession.getInstance().loginType);
        // On channel 1002, the token the game gets is a JSON object carrying game_code 101. The
        // user name is "tf" plus the channel's user id.
        assertEquals("101", new JSONObject(UserSession.getInstance().token).getString("game_code"));
        assertEquals("tf" + UserSession.getInstance().sdkUserId, UserSession.getInstance().userName);

        proxy = new OverseaSdkProxy();
        init(1001);
        // Login code "1101" makes the channel login fail. "1000" is put back in finally for later
        // tests.
        EfunSDK.getInstance().loginCode = "1101";
        try {
            proxy.login(activity, new CommonSdkLoginInfo());
            next("loginOnFinish -1");
        } finally {
            EfunSDK.getInstance().loginCode = "1000";
        }
        assertEquals(string(R.string.kkk_common_login_failure), ShadowToast.getTextOfLatestToast());
        // A failed login leaves userId empty.
        assertEquals("", UserSession.getInstance().userId);

        // A channel login that the server's user_login then rejects also gives -1.
        SdkServer.register("user", "user_login", p -> SdkServer.Reply.error(3, "token expired"));
        try {
            proxy.login(activity, new CommonSdkLoginInfo());
            next("loginOnFinish -1");
        } finally {
            OverseasEndpoints.register();
        }
    }
}
