/*
 * Drives the email settings screen in its three modes, chosen by the integer extra
 * email_setting_type. Each test first gets an account through the JcTestBase helpers, then types
 * an address with send. It waits for either the inline error text or the tips dialog, and checks
 * what JcEndpoints mailed or what the server stored. The UserSession singleton is shared state:
 * the secure screen may only be opened once the account center has copied the account's email into
 * it.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCAccountCenterActivity;
import com.jc.overseasdk.activity.JCEmailSettingActivity;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.util.AccountStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sdkserver.JcEndpoints;

/** Find password (1), my email (2), secure email bind and unbind (3). */
public class JCEmailSettingActivityTest extends JcTestBase {

    /**
     * Builds the screen straight from an intent carrying only the mode extra, without going
     * through the game or the account center; setup() runs it to resumed, so its views exist
     * before send touches them.
     */
    private static JCEmailSettingActivity open(int type) {
        Intent intent = new Intent(JCEmailSettingActivity.class.getName()).putExtra("email_setting_type", type);
        return Robolectric.buildActivity(JCEmailSettingActivity.class, intent).setup().get();
    }

    /** The secure email screen, opened from the account center once it has read the account's email. */
    private JCEmailSettingActivity openSecure(String boundEmail) throws InterruptedException {
        JCSdkManager.getInstance().accountCenter(game);
        JCAccountCenterActivity center = opened(game, JCAccountCenterActivity.class);
        // The account center fetches the email asynchronously; opening the secure screen before
        // UserSession holds it would let the screen read the previous value and show the wrong
        // bind or unbind mode.
        waitFor(() -> boundEmail.equals(UserSession.getInstance().email));
        click(center, R.id.kkk_account_center_secure_email_lay);
        return opened(center, JCEmailSettingActivity.class);
    }

    /** Enters the address, taps the screen's button and confirms when asked. */
    private static void send(JCEmailSettingActivity screen, String email, boolean confirm) {
        ((EditText) screen.findViewById(R.id.kkk_email_setting_address)).setText(email);
        // The one operate button does the mode's action; in the secure and my-email flows it
        // raises a confirmation dialog first, which is why those callers pass confirm as true and
        // find password passes false.
        click(screen, R.id.kkk_email_setting_operate);
        if (confirm) {
            tap(dialog(), R.id.kkk_message_confirm);
        }
    }

    /**
     * Polls rather than asserting at once, because this error text appears only after a server
     * round trip.
     */
    private static void waitForError(JCEmailSettingActivity screen, int stringId) throws InterruptedException {
        waitFor(() -> string(stringId).equals(text(screen, R.id.kkk_email_setting_error_tips)));
    }

    private static void waitForTips(int stringId) throws InterruptedException {
        // The null check covers the moment when the latest dialog is still the confirmation
        // dialog; without it text() would throw on a view that is not there yet.
        waitFor(() -> dialog().findViewById(R.id.kkk_email_setting_send_tips_content) != null
                && string(stringId).equals(text(dialog(), R.id.kkk_email_setting_send_tips_content)));
    }

    @Test
    public void secureEmailBindsOnceAndUnbinds() throws Exception {
        register3k();
        String first = UserSession.getInstance().userId;
        // Deriving the address from the new user id keeps it unique across accounts and lets the
        // mail log line be matched exactly.
        String taken = "a" + first + "@mail.example";
        JCEmailSettingActivity screen = openSecure("");
        // A malformed address is rejected locally and synchronously: the error is asserted without
        // waiting, and no confirmation dialog is shown, so confirm is false.
        send(screen, "not-an-email", false);
        assertEquals(string(R.string.kkk_email_setting_format_error), text(screen, R.id.kkk_email_setting_error_tips));
        send(screen, taken, true);
        waitForTips(R.string.kkk_email_setting_send_tips_content_binding);
        tap(dialog(), R.id.kkk_email_setting_send_tips_action);
        // The tips action ends the screen with RESULT_FIRST_USER as its result code.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertTrue(JcEndpoints.mails().contains(taken + ": bound to " + first));

        // Clearing the recorder is required: received returns the first match, so the next
        // register3k would otherwise return at once on the first account's loginOnFinish.
        callback.got.clear();
        register3k();
        String second = UserSession.getInstance().userId;
        screen = openSecure("");
        send(screen, taken, true);
        // The second account tries the address already bound to the first one, and the server
        // refuses it.
        waitForError(screen, R.string.kkk_email_setting_secure_email_binding_error);
        String own = "b" + second + "@mail.example";
        // Binds through ApiClient directly so the unbind path can start from a bound account
        // without another round of dialogs.
        bindEmail(second, own);

        // The account center reads the bound email; the secure email screen then offers to unbind it.
        screen = openSecure(own);
        assertEquals(string(R.string.kkk_email_setting_secure_email_unbind), text(screen, R.id.kkk_email_setting_operate));
        send(screen, own, true);
        waitForTips(R.string.kkk_email_setting_send_tips_content_unbind);
        assertTrue(JcEndpoints.mails().contains(own + ": unbound from " + second));
    }

    @Test
    public void findPasswordMailsTheAccountWithTheEmail() throws Exception {
        register3k();
        String userId = UserSession.getInstance().userId;
        String email = "f" + userId + "@mail.example";
        JCEmailSettingActivity screen = open(1);
        send(screen, email, false);
        // Before any bind, the server has no account with this address, so no mail is sent.
        waitForError(screen, R.string.kkk_email_setting_find_password_no_exist);

        // The same screen instance is reused, so the second send runs against the error state left
        // by the first.
        bindEmail(userId, email);
        send(screen, email, false);
        waitForTips(R.string.kkk_email_setting_send_tips_content);
        assertTrue(JcEndpoints.mails().contains(email + ": password of " + userId));
    }

    @Test
    public void myEmailIsSavedForTheAccount() throws Exception {
        // A Google login fills extEmail, which mode 2 shows prefilled in the address field.
        loginGoogle(true);
        String email = loggedIn().getString("extEmail");
        JCEmailSettingActivity screen = open(2);
        assertEquals(email, text(screen, R.id.kkk_email_setting_address));
        send(screen, "new." + email, true);
        // A successful save finishes the screen, then shows a toast.
        waitFor(screen::isFinishing);
        assertEquals(string(R.string.kkk_email_setting_email_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new." + email, UserSession.getInstance().email);

        // A one-element array lets the lambda store the response that waitFor then polls for.
        final String[] info = {null};
        ApiClient.getInstance().queryPlatformUserInfo(UserSession.getInstance(), response -> info[0] = response);
        waitFor(() -> info[0] != null);
        // The server's data object is encoded; AccountStore.decodeData returns the JSON text read
        // here, proving the new email reached the server and not only the session.
        JSONObject data = new JSONObject(AccountStore.decodeData(new JSONObject(info[0]).getJSONObject("data")));
        assertEquals("new." + email, data.getString("email"));
    }
}
