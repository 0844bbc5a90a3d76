/*
 * Drives the account center and change-password screens through Robolectric.
 * JCSdkManager.accountCenter opens JCAccountCenterActivity, and the tests check which layout it
 * shows for a registered account and for a Google login. They also check that its rows open the
 * email, support and password screens. Change user, revoking the Google grant and a successful
 * password change each end with a ReloginOnFinish for the game and the screen finishing. The tests
 * work through clicks, dialog taps and waits for asynchronous server replies.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCAccountCenterActivity;
import com.jc.overseasdk.activity.JCChangePasswordActivity;
import com.jc.overseasdk.activity.JCEmailSettingActivity;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.entry.JCSdkExtendData;

import org.junit.Test;
import org.robolectric.Shadows;

/** The account center and change password. */
public class JCAccountCenterActivityTest extends JcTestBase {

    private JCAccountCenterActivity openCenter() {
        JCSdkManager.getInstance().accountCenter(game);
        // opened returns the activity of the given class started from game by accountCenter.
        return opened(game, JCAccountCenterActivity.class);
    }

    private static boolean shown(JCAccountCenterActivity center, int id) {
        // Only VISIBLE counts as shown, so GONE and INVISIBLE both read as hidden.
        return center.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void threeKLayoutShowsTheAccountAndChangesUser() throws Exception {
        register3k();
        String userId = UserSession.getInstance().userId;
        // The secure email is built from the new user id, so each registered account gets its own
        // address.
        String email = "sec" + userId + "@mail.example";
        JCSdkExtendData role = new JCSdkExtendData();
        role.setRoleId("r42");
        // The role and the bound email are set before the center opens, so the center can show
        // both.
        JCSdkManager.getInstance().submitExtendData(game, role);
        bindEmail(userId, email);

        JCAccountCenterActivity center = openCenter();
        assertEquals("r42", text(center, R.id.kkk_account_center_role_id));
        assertEquals(userId, text(center, R.id.kkk_account_center_user_id));
        assertTrue(shown(center, R.id.kkk_account_center_3k_account_info));
        assertTrue(!shown(center, R.id.kkk_account_center_fb_google_account_info));
        String boundText = string(R.string.kkk_account_center_email_already_binded);
        // The binding state appears only after an asynchronous request, so the test waits for the
        // text.
        waitFor(() -> boundText.equals(text(center, R.id.kkk_account_center_email_binding_state)));

        click(center, R.id.kkk_account_center_secure_email_lay);
        JCEmailSettingActivity secure = opened(center, JCEmailSettingActivity.class);
        assertEquals(email, text(secure, R.id.kkk_email_setting_address));

        click(center, R.id.kkk_account_center_change_user_lay);
        tap(dialog(), R.id.kkk_message_confirm);
        // Confirming change user gives code 0 with "logout success" and finishes the center.
        assertEquals("ReloginOnFinish 0 logout success", received("ReloginOnFinish"));
        assertTrue(center.isFinishing());
    }

    @Test
    public void googleLayoutMyEmailSupportAndRevoke() throws Exception {
        loginGoogle(true);
        String email = loggedIn().getString("extEmail");
        JCAccountCenterActivity center = openCenter();
        assertTrue(shown(center, R.id.kkk_account_center_google_layout));
        assertTrue(!shown(center, R.id.kkk_account_center_3k_account_info));

        click(center, R.id.kkk_account_center_my_email_lay);
        JCEmailSettingActivity myEmail = opened(center, JCEmailSettingActivity.class);
        // The my-email row opens the email screen with email_setting_type 2 and the Google
        // account's email.
        assertEquals(2, myEmail.getIntent().getIntExtra("email_setting_type", 0));
        assertEquals(email, text(myEmail, R.id.kkk_email_setting_address));

        click(center, R.id.kkk_account_center_customer_service_lay);
        // The customer service row starts an activity whose "url" extra is SUPPORT_URL.
        assertEquals(SUPPORT_URL, Shadows.shadowOf(center).getNextStartedActivity().getStringExtra("url"));

        click(center, R.id.kkk_account_center_grant_cancel);
        tap(dialog(), R.id.kkk_message_confirm);
        assertEquals("ReloginOnFinish 0 logout success", received("ReloginOnFinish"));
        // Revoking the Google grant clears the session's userId to an empty string.
        assertEquals("", UserSession.getInstance().userId);
        assertTrue(center.isFinishing());
    }

    private JCChangePasswordActivity openChangePassword() {
        JCAccountCenterActivity center = openCenter();
        click(center, R.id.kkk_account_center_change_password_lay);
        return opened(center, JCChangePasswordActivity.class);
    }

    /**
     * The error tip is read right after the click, so it only shows checks that finish without
     * waiting for the server.
     */
    private static String submit(JCChangePasswordActivity screen, String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.kkk_change_password_old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.kkk_change_password_new_password)).setText(newPassword);
        click(screen, R.id.kkk_change_password_operate);
        return text(screen, R.id.kkk_change_password_error_tips);
    }

    @Test
    public void changePasswordChecksThenChangesAndAsksForRelogin() throws Exception {
        String name = register3k(), password = UserSession.getInstance().userPassword;
        JCChangePasswordActivity screen = openChangePassword();
        assertEquals(name, text(screen, R.id.kkk_change_password_username));
        // The checks run in order. A wrong old password fails first; then "abc" fails the length
        // check; then "new pass!", with its space and '!', fails the format check.
        assertEquals(string(R.string.kkk_change_password_enter_old_password_error), submit(screen, "wrong99", "newpass99"));
        assertEquals(string(R.string.kkk_change_password_enter_new_password_length_error), submit(screen, password, "abc"));
        assertEquals(string(R.string.kkk_change_password_enter_new_password_format_error), submit(screen, password, "new pass!"));

        submit(screen, password, "newpass99");
        // A confirm dialog comes first. The success dialog replaces it after the server replies,
        // so the wait also checks that the tip view exists in the latest dialog.
        tap(dialog(), R.id.kkk_message_confirm);
        String success = string(R.string.kkk_change_password_success);
        waitFor(() -> dialog().findViewById(R.id.kkk_email_setting_send_tips_content) != null
                && success.equals(text(dialog(), R.id.kkk_email_setting_send_tips_content)));
        tap(dialog(), R.id.kkk_email_setting_send_tips_action);
        assertEquals("ReloginOnFinish 0 change password success", received("ReloginOnFinish"));
        // The screen finishes with result code 1 once the success tip is tapped.
        assertEquals(1, Shadows.shadowOf(screen).getResultCode());

        final String[] login = {null};
        // A login with the new password must succeed, which means a reply that starts with code 0.
        ApiClient.getInstance().login(name, "newpass99", response -> login[0] = response);
        waitFor(() -> login[0] != null);
        assertTrue(login[0].startsWith("{\"code\":0"));
    }

    @Test
    public void changePasswordRefusedByTheServerShowsTheError() throws Exception {
        String name = register3k(), password = UserSession.getInstance().userPassword;
        final boolean[] changed = {false};
        // The password is changed on the server before the screen opens. The session still holds
        // the old one, so the screen's own check passes, but the server refuses, and the error
        // shows up in the tips later.
        ApiClient.getInstance().changePassword(name, password, "elsewhere1", response -> changed[0] = true);
        waitFor(() -> changed[0]);

        JCChangePasswordActivity screen = openChangePassword();
        submit(screen, password, "newpass99");
        tap(dialog(), R.id.kkk_message_confirm);
        String error = string(R.string.kkk_change_password_error);
        waitFor(() -> error.equals(text(screen, R.id.kkk_change_password_error_tips)));
    }
}
