/*
 * Collects the old and new password, checks them locally, asks for confirmation and sends the
 * change through ApiClient behind a non-cancelable loading dialog. The old password is checked
 * against UserSession.userPassword, not against the server. The new one must be 6 to 20 characters
 * and pass AccountStore.isValidPassword. On code 0 the account is saved again with an empty second
 * value, the session password is updated and a success dialog appears. Any other reply, or a reply
 * that is not JSON, shows the generic error.
 */
package com.jc.overseasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.dialog.CustomDialog;
import com.jc.overseasdk.dialog.MessageDialog;
import com.jc.overseasdk.util.AccountStore;
import com.jc.overseasdk.util.AlertHelper;
import com.jc.overseasdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the 3k account password. On success it ends the session and returns RESULT_FIRST_USER to
 * the account center.
 */
public class JCChangePasswordActivity extends Activity {

    /**
     * The input and error views are bound once in initViews and read by validateAndSubmit,
     * changePassword and showError.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    /**
     * Hidden when a request starts and shown by showError, so an earlier error disappears while
     * the request runs.
     */
    private LinearLayout errorTipsLayout;
    private TextView errorTipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtil.getResId(this, "layout", "kkk_activity_change_password"));
        initViews();
    }

    private void initViews() {
        TextView headerTitle = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_header_title"));
        headerTitle.setText(ResourceUtil.getResId(this, "string", "kkk_change_password_header"));
        errorTipsLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_error_tips_layout"));
        errorTipsText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_error_tips"));
        TextView usernameText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_username"));
        usernameText.setText(UserSession.getInstance().userName);
        oldPasswordInput = (EditText) findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_old_password"));
        newPasswordInput = (EditText) findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_new_password"));
        findViewById(ResourceUtil.getResId(this, "id", "kkk_change_password_operate")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
        findViewById(ResourceUtil.getResId(this, "id", "kkk_return")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Type 1 means a wrong old password, 2 a bad format and 3 a bad length. Type 0 and any other
     * value keep the generic kkk_change_password_error text.
     */
    private void showError(int type) {
        int errorText = ResourceUtil.getResId(this, "string", "kkk_change_password_error");
        switch (type){
            case 1:
                errorText = ResourceUtil.getResId(this, "string", "kkk_change_password_enter_old_password_error");
                break;
            case 2:
                errorText = ResourceUtil.getResId(this, "string", "kkk_change_password_enter_new_password_format_error");
                break;
            case 3:
                errorText = ResourceUtil.getResId(this, "string", "kkk_change_password_enter_new_password_length_error");
                break;
            default:
                break;
        }
        errorTipsLayout.setVisibility(View.VISIBLE);
        errorTipsText.setText(errorText);
    }

    /**
     * Sends the user name, the current session password and the new password. The loading dialog
     * cannot be cancelled, so the screen stays blocked until the callback runs.
     */
    private void changePassword(final String newPassword) {
        errorTipsLayout.setVisibility(View.GONE);
        LayoutInflater inflater = getLayoutInflater();
        int loadingLayoutId = ResourceUtil.getResId(this, "layout", "kkk_common_loading");
        View dialogView = inflater.inflate(loadingLayoutId, null);
        final CustomDialog dialog = new CustomDialog(this, dialogView);
        dialog.setCancelable(false);
        dialog.show();
        ApiClient.getInstance().changePassword(UserSession.getInstance().userName, UserSession.getInstance().userPassword, newPassword, new ApiCallback() {
            @Override
            public void onResult(String response) {
                // Dismissed before parsing, so the loading dialog closes on every reply, including
                // replies that fail to parse.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if(code == 0) {
                        AccountStore.saveAccount(UserSession.getInstance().userName, "", JCChangePasswordActivity.this);
                        // The session password is updated only after the server returns code 0, so
                        // a failed attempt leaves the old password valid for a retry.
                        UserSession.getInstance().userPassword = newPassword;
                        showSuccessDialog();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the code is not 0 or parsing throws, and shows the generic message.
                showError(0);
            }
        });
    }

    /**
     * Checks run in a fixed order. First, the old password must equal the session password, or
     * error 1 is shown. Next, the length must be 6 to 20, or error 3 is shown: 5 or 21 characters
     * fail and 6 passes. Last, isValidPassword must pass, or error 2 is shown. Only then does the
     * confirmation dialog appear, and changePassword runs only when it is confirmed.
     * UserSession.userPassword must be non-null.
     */
    private void validateAndSubmit() {
        String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        if(UserSession.getInstance().userPassword.equals(oldPassword)) {
            if(TextUtils.isEmpty(newPassword) || newPassword.length() < 6 || newPassword.length() > 20) {
                showError(3);
                return;
            }
            if(!AccountStore.isValidPassword(newPassword)) {
                showError(2);
                return;
            }
            int changePasswordConfirm = ResourceUtil.getResId(this, "string", "kkk_change_password_confirm");
            String confirmText = getString(changePasswordConfirm);
            MessageDialog alertDialog = AlertHelper.showMessage(this, confirmText, true, true);
            alertDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    changePassword(newPassword);
                }
            });
        } else {
            showError(1);
        }
    }

    /**
     * Reuses the send-email tips layout with its text replaced by the success string. The dialog
     * is marked not cancelable and closes through its action button.
     */
    private void showSuccessDialog() {
        int layoutId = ResourceUtil.getResId(this, "layout", "kkk_dialog_send_email_tips");
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutId, null);
        int actionButtonId = ResourceUtil.getResId(this, "id", "kkk_email_setting_send_tips_action");
        View actionButton = view.findViewById(actionButtonId);
        int contentId = ResourceUtil.getResId(this, "id", "kkk_email_setting_send_tips_content");
        TextView contentText = (TextView)view.findViewById(contentId);
        int contentStringId = ResourceUtil.getResId(this, "string", "kkk_change_password_success");
        contentText.setText(contentStringId);
        final CustomDialog dialog = new CustomDialog(this, view);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared and relogin is triggered before setResult(RESULT_FIRST_USER)
                // closes the account center as well.
                clearSession();
                dialog.dismiss();
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clears the same session fields as the account center's logout(). The callback must be
     * non-null.
     */
    private void clearSession() {
        UserSession.getInstance().userId = "";
        UserSession.getInstance().loginType = "";
        UserSession.getInstance().email = "";
        UserSession.getInstance().callback.ReloginOnFinish("change password success", 0);
    }
}
