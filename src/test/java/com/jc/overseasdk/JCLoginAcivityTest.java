/*
 * Exercises the login dialog hosted by JCLoginAcivity: 3k registration and login, Facebook and
 * Google login, and the links to other screens. Every form lives in the latest dialog rather than
 * the activity, so the helpers read and write through dialog(). Local validation failures surface
 * as toasts and are asserted at once. Server failures show in a tips view that the tests wait for.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCEmailSettingActivity;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.activity.JCWebviewPageActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jc.overseasdk.api.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sdkserver.OverseasEndpoints;


/** The login screen. */
public class JCLoginAcivityTest extends JcTestBase {

    /**
     * Writes into a field of the latest dialog, where the login and register forms are laid out.
     */
    private void fill(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private String failure() throws InterruptedException {
        // The failure tips view exists only after the server has answered and the failure layout
        // is shown, so it is awaited before being read.
        waitFor(() -> dialog().findViewById(R.id.kkk_login_failed_tips) != null);
        return text(dialog(), R.id.kkk_login_failed_tips);
    }

    @Test
    public void oneClickRegisterLogsInAndKeepsTheAccountForNextTime() throws Exception {
        String name = register3k();
        String password = UserSession.getInstance().userPassword;
        // The one-click registration generates a password that differs from the name.
        assertNotEquals(name, password);
        JSONObject result = loggedIn();
        assertEquals("3k", result.getString("loginType"));
        assertEquals(UserSession.getInstance().userId, result.getString("userId"));
        assertFalse(result.getString("userId").isEmpty());
        // Events 2 and 4 must be among those the server received since this test began, in any
        // order.
        assertTrue(newEvents().containsAll(java.util.Arrays.asList("2", "4")));

        // Cleared so that loggedIn below finds the second login's callback instead of returning
        // the first at once.
        callback.got.clear();
        JCLoginAcivity login = openLogin();
        // The login dialog is prefilled with the account just registered, so the fast login button
        // alone logs it in again.
        assertEquals(name, text(dialog(), R.id.kkk_login_3k_username));
        assertEquals(password, text(dialog(), R.id.kkk_login_3k_pwd));
        tap(dialog(), R.id.kkk_login_3k_fast_login);
        assertEquals(result.getString("userId"), loggedIn().getString("userId"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginErrors() throws Exception {
        String name = register3k();
        openLogin();
        // An empty password is caught before any request and reported as a toast.
        fill(R.id.kkk_login_3k_pwd, "");
        tap(dialog(), R.id.kkk_login_3k_fast_login);
        assertEquals(string(R.string.kkk_common_3k_username_password_not_empty), ShadowToast.getTextOfLatestToast());

        // Offline, the request itself fails, and the network error toast replaces the previous
        // one.
        setOnline(false);
        fill(R.id.kkk_login_3k_pwd, name);
        tap(dialog(), R.id.kkk_login_3k_fast_login);
        assertEquals(string(R.string.kkk_common_network_error), ShadowToast.getTextOfLatestToast());
        // Back online before the next step, because the remaining cases need a server answer.
        setOnline(true);

        fill(R.id.kkk_login_3k_username, "nobody" + name);
        tap(dialog(), R.id.kkk_login_3k_fast_login);
        assertEquals(string(R.string.kkk_login_3k_user_no_exist), failure());
        // Relogin leaves the failure view and shows the form again, so the next fill finds its
        // fields.
        tap(dialog(), R.id.kkk_login_3k_relogin);

        fill(R.id.kkk_login_3k_username, name);
        fill(R.id.kkk_login_3k_pwd, "wrong1");
        tap(dialog(), R.id.kkk_login_3k_fast_login);
        assertEquals(string(R.string.kkk_login_3k_password_error), failure());
    }

    @Test
    public void registerErrors() throws Exception {
        String name = register3k();
        openLogin();
        tap(dialog(), R.id.kkk_login_3k_reg);
        // A name starting with a digit fails local validation.
        fill(R.id.kkk_register_3k_username, "1" + name);
        tap(dialog(), R.id.kkk_register_confirm);
        assertEquals(string(R.string.kkk_register_username_error), ShadowToast.getTextOfLatestToast());

        fill(R.id.kkk_register_3k_username, name);
        // A password of five characters fails the format check; the eight-character one below
        // passes it.
        fill(R.id.kkk_register_3k_pwd, "short");
        tap(dialog(), R.id.kkk_register_confirm);
        assertEquals(string(R.string.kkk_register_password_fomat_error), ShadowToast.getTextOfLatestToast());

        fill(R.id.kkk_register_3k_pwd, "secret99");
        tap(dialog(), R.id.kkk_register_confirm);
        // With valid input, the request reaches the server, which reports the name as taken.
        assertEquals(string(R.string.kkk_register_username_exist), failure());
    }

    @Test
    public void facebookLoginAndCancel() throws Exception {
        JCLoginAcivity login = loginFacebook(Activity.RESULT_OK);
        JSONObject result = loggedIn();
        assertEquals("facebook", result.getString("loginType"));
        assertFalse(result.getString("token").isEmpty());
        assertEquals("fb" + result.getString("userId") + "@facebook.example", result.getString("extEmail"));
        assertTrue(login.isFinishing());

        // Logging out first, so the cancelled attempt starts from no session.
        JCSdkManager.getInstance().logout(game);
        loginFacebook(Activity.RESULT_CANCELED);
        // A cancelled Facebook login is reported to the game as code -1.
        assertEquals("loginOnFinish -1 login failure", received("loginOnFinish -1"));
    }

    @Test
    public void googleLoginCancelAndNoPlayServices() throws Exception {
        loginGoogle(true);
        JSONObject result = loggedIn();
        assertEquals("google", result.getString("loginType"));
        // Here the token is the Google login key joined to the user id with a dot.
        assertEquals(OverseasEndpoints.GOOGLE_LOGIN_KEY + "." + result.getString("userId"), result.getString("token"));
        assertEquals("g" + result.getString("userId") + "@gmail.example", result.getString("extEmail"));

        loginGoogle(false);
        assertEquals("loginOnFinish -1 login failure", received("loginOnFinish -1"));

        // Cleared so received below cannot match the -1 callback of the cancelled attempt above.
        callback.got.clear();
        // With the Play services package removed, the Google button shows a message dialog instead
        // of starting sign-in, and the game still gets a failure callback.
        shadowOf(game.getPackageManager()).deletePackage(GoogleApiAvailability.PACKAGE);
        openLogin();
        tap(dialog(), R.id.kkk_login_google);
        assertEquals(string(R.string.kkk_service_available_error), text(dialog(), R.id.kkk_message_content));
        assertEquals("loginOnFinish -1 login failure", received("loginOnFinish -1"));
    }

    @Test
    public void forgotPasswordAgreementAndSupportOpenTheirPages() throws Exception {
        JCLoginAcivity login = openLogin();
        tap(dialog(), R.id.kkk_login_3k_forget_pwd);
        JCEmailSettingActivity email = opened(login, JCEmailSettingActivity.class);
        // Forgot password opens the email settings screen in mode 1.
        assertEquals(1, email.getIntent().getIntExtra("email_setting_type", 0));

        login = openLogin();
        tap(dialog(), R.id.kkk_login_account_service);
        // The support link opens the web page with the serviceUrl given at init.
        assertEquals(SUPPORT_URL, opened(login, JCWebviewPageActivity.class).getIntent().getStringExtra("url"));

        login = openLogin();
        tap(dialog(), R.id.kkk_login_3k_reg);
        tap(dialog(), R.id.kkk_register_agreement);
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(JCWebviewPageActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement is opened with an empty url, which JCWebviewPageActivity resolves by
        // fetching the agreement address.
        assertEquals("", agreement.getStringExtra("url"));
        // Polled because event 3 reaches the server after the click.
        waitFor(() -> newEvents().contains("3"));
    }
}
