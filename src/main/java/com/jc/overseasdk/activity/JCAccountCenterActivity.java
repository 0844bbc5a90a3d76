/*
 * Shows the account center for the signed-in user, reading and writing the shared UserSession.
 * setupViews picks one of two layouts by loginType. The "3k" layout has secure email, password
 * change, user change and support rows. The Facebook/Google layout has grant state, email, support
 * and logout rows. A missing email is fetched through ApiClient and decrypted by parseAccountInfo.
 * onClick routes each row to a dialog, JCEmailSettingActivity, JCChangePasswordActivity, the
 * support web page or logout(), which clears the session and asks UserSession.callback to relogin.
 */
package com.jc.overseasdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jc.overseasdk.FacebookHelper;
import com.jc.overseasdk.GoogleLoginManager;
import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.dialog.CustomDialog;
import com.jc.overseasdk.dialog.MessageDialog;
import com.jc.overseasdk.entry.config.SdkConfig;
import com.jc.overseasdk.util.AlertHelper;
import com.draritro.overseasdk.util.AesUtils;
import com.draritro.overseasdk.util.KeyUtils;
import com.jc.overseasdk.util.PrefsStore;
import com.jc.overseasdk.util.ResourceUtil;
import com.draritro.overseasdk.util.HashUtils;
import com.jc.overseasdk.util.Logger;
import com.litesuits.common.assist.Toastor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the return button and every row registered by show3kLayout or
 * showFbGoogleLayout.
 */
public class JCAccountCenterActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtil.getResId(this, "layout", "kkk_activity_account_center"));
        setupViews();
    }

    /**
     * roleId and userId are shown by string concatenation, so a null value appears as the text
     * "null". A loginType other than exactly "3k", including null or empty, gets the
     * Facebook/Google layout.
     */
    private void setupViews() {
        TextView headerTitle = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_header_title"));
        headerTitle.setText(ResourceUtil.getResId(this, "string", "kkk_account_center"));
        TextView roleIdTextView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_role_id"));
        TextView uidTextView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_user_id"));
        roleIdTextView.setText("" + UserSession.getInstance().roleId);
        uidTextView.setText("" + UserSession.getInstance().userId);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_return")).setOnClickListener(this);
        if("3k".equals(UserSession.getInstance().loginType)) {
            show3kLayout();
        } else {
            showFbGoogleLayout();
        }
    }

    /**
     * Hides the three Facebook/Google sections and the support arrow, and makes the 3k info
     * visible. Before the label is chosen, UserSession.email is always overwritten from PrefsStore
     * under userName + "_secure_email". For example, with userName "abc" the key is
     * "abc_secure_email".
     */
    private void show3kLayout() {
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_3k_account_info")).setVisibility(View.VISIBLE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_account_info")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_binding_account")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_logout")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_secure_email_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_change_password_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_change_user_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_customer_service_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_customer_service_arrow_right")).setVisibility(View.GONE);
        // Final so that the asynchronous callback below can update the same label.
        final TextView emailStateView = (TextView)findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_email_binding_state"));
        UserSession.getInstance().email = PrefsStore.getString(this, UserSession.getInstance().userName + "_secure_email");
        String userEmail = UserSession.getInstance().email;
        String userId = UserSession.getInstance().userId;
        if(TextUtils.isEmpty(userEmail)) {
            // With no cached email, the server is asked by userId. The label changes only
            // when the reply yields a non-empty email.
            ApiClient.getInstance().queryUserInfo(userId, new ApiCallback() {
                @Override
                public void onResult(String response) {
                    if(parseAccountInfo(response)) {
                        int drawable = ResourceUtil.getResId(JCAccountCenterActivity.this, "drawable", "kkk_account_center_arrow_right");
                        emailStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
                        int bindEmail = ResourceUtil.getResId(JCAccountCenterActivity.this, "string", "kkk_account_center_email_already_binded");
                        emailStateView.setText(bindEmail);
                    }
                }
            });
        } else {
            // A cached email marks the label as bound and adds the right arrow at once, with no
            // request. Otherwise the label keeps its layout text until the reply arrives.
            int drawable = ResourceUtil.getResId(this, "drawable", "kkk_account_center_arrow_right");
            emailStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            int bindEmail = ResourceUtil.getResId(this, "string", "kkk_account_center_email_already_binded");
            emailStateView.setText(bindEmail);
        }
    }

    /**
     * Expects {"code":0,"data":{"d":...,"ts":...}}. The key comes from the hashed timestamp
     * repeated twice: if hash gives "X", deriveKey gets "XX". It returns true and stores the
     * email only when code is 0 and the email is non-empty. An empty response, or a JSON error,
     * returns false. Exceptions other than JSONException, for example from decrypt, are not
     * caught.
     */
    private boolean parseAccountInfo(String response) {
        boolean parseWell = false;
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws JSONException when "code" is missing; the catch below turns that
                // into false.
                int code = jsonObject.getInt("code");
                if(code == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String data = dataObject.getString("d");
                    String ts = dataObject.getString("ts");
                    // ts is replaced by its hash before the key is built, so the raw timestamp
                    // never reaches deriveKey.
                    ts = HashUtils.hash(ts);
                    String key = KeyUtils.deriveKey(ts + ts);
                    String detail = AesUtils.decrypt(data, key);
                    Logger.log("3K获取用户信息结果:" + detail);
                    JSONObject detailObject = new JSONObject(detail);
                    // A missing "email" key also throws JSONException and ends in false, the same
                    // as an empty email.
                    String email = detailObject.getString("email");
                    if(!TextUtils.isEmpty(email)) {
                        parseWell = true;
                        UserSession.getInstance().email = email;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parseWell;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * "google" shows the Google section and "facebook" shows the Facebook section. Any other type
     * shows the no-grant view and hides the grant view. Unlike the 3k layout, no PrefsStore value
     * is read, and the email request sends the whole UserSession rather than a userId.
     */
    private void showFbGoogleLayout() {
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_account_info")).setVisibility(View.VISIBLE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_3k_account_info")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_binding_account")).setVisibility(View.VISIBLE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_google_logout")).setVisibility(View.VISIBLE);

        String loginMode = UserSession.getInstance().loginType;
        if ("google".equals(loginMode)) {
            findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_google_layout")).setVisibility(View.VISIBLE);
        } else if ("facebook".equals(loginMode)) {
            findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_fb_layout")).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_account_no_grant")).setVisibility(View.VISIBLE);
            findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_account_grant")).setVisibility(View.GONE);
        }
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_grant_question")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_grant_cancel")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_my_email_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_customer_service_lay")).setOnClickListener(this);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_logout_lay")).setOnClickListener(this);

        String email = UserSession.getInstance().email;
        if(TextUtils.isEmpty(email)) {
            // The reply only fills UserSession.email. No view is updated.
            ApiClient.getInstance().queryPlatformUserInfo(UserSession.getInstance(), new ApiCallback() {
                @Override
                public void onResult(String response) {
                    parseAccountInfo(response);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER comes from JCChangePasswordActivity after a successful change. Closing
        // here sends the user back through relogin.
        if(resultCode == RESULT_FIRST_USER) {
            finish();
        }
    }

    /**
     * Resource ids are resolved by name on every click and compared in order, and the first match
     * wins. Every activity is started with request code 0, and onActivityResult looks only at
     * resultCode.
     */
    @Override
    public void onClick(View v) {
        int grantQuestionId = ResourceUtil.getResId(this, "id", "kkk_account_center_grant_question");
        int grantCancelId = ResourceUtil.getResId(this, "id", "kkk_account_center_grant_cancel");
        int myEmailId = ResourceUtil.getResId(this, "id", "kkk_account_center_my_email_lay");
        int secureEmailId = ResourceUtil.getResId(this, "id", "kkk_account_center_secure_email_lay");
        int changePasswordId = ResourceUtil.getResId(this, "id", "kkk_account_center_change_password_lay");
        int changeUserId = ResourceUtil.getResId(this, "id", "kkk_account_center_change_user_lay");
        int customerServiceId = ResourceUtil.getResId(this, "id", "kkk_account_center_customer_service_lay");
        int returnButtonId = ResourceUtil.getResId(this, "id", "kkk_return");
        int logoutLayId = ResourceUtil.getResId(this, "id", "kkk_account_center_logout_lay");
        // Revoking the grant, logging out and changing user all wait for a confirmation dialog.
        // Dismissing the dialog without confirming does nothing.
        if(v.getId() == grantQuestionId) {
            showGrantQuestion();
        } else if(v.getId() == grantCancelId) {
            int cancelGrantConfirm = ResourceUtil.getResId(this, "string", "kkk_cancel_grant_confirm");
            String confirmGrantText = getString(cancelGrantConfirm);
            MessageDialog alertDialog = AlertHelper.showMessage(this, confirmGrantText, true, true);
            alertDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    revokeGrant();
                }
            });
        } else if(v.getId() == myEmailId) {
            Intent emailSettingIntent = new Intent(JCAccountCenterActivity.this, JCEmailSettingActivity.class);
            emailSettingIntent.putExtra(JCEmailSettingActivity.EMAIL_SETTING_TYPE, JCEmailSettingActivity.EMAIL_SETTING_MY_EMAIL);
            // JCEmailSettingActivity is told which email to edit through EMAIL_SETTING_TYPE. This
            // row uses the my-email mode; the 3k row below uses the secure-email mode.
            startActivityForResult(emailSettingIntent, 0);
        } else if(v.getId() == customerServiceId) {
            openCustomerService();
        } else if(v.getId() == returnButtonId) {
            finish();
        } else if(v.getId() == logoutLayId) {
            int logoutConfirmText = ResourceUtil.getResId(this, "string", "kkk_logout_game_confirm");
            String confirmText = getString(logoutConfirmText);
            MessageDialog alertDialog = AlertHelper.showMessage(this, confirmText, true, true);
            alertDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    logout();
                }
            });
        } else if(v.getId() == secureEmailId) {
            Intent emailSettingIntent = new Intent(JCAccountCenterActivity.this, JCEmailSettingActivity.class);
            emailSettingIntent.putExtra(JCEmailSettingActivity.EMAIL_SETTING_TYPE, JCEmailSettingActivity.EMAIL_SETTING_SECURE_EMAIL);
            startActivityForResult(emailSettingIntent, 0);
        } else if(v.getId() == changePasswordId) {
            Intent intent = new Intent(JCAccountCenterActivity.this, JCChangePasswordActivity.class);
            // Started for a result so that a successful password change can close this screen
            // through onActivityResult.
            startActivityForResult(intent, 0);
        } else if(v.getId() == changeUserId) {
            int changeUserText = ResourceUtil.getResId(this, "string", "kkk_account_center_change_user_confirm");
            String confirmText = getString(changeUserText);
            MessageDialog alertDialog = AlertHelper.showMessage(this, confirmText, true, true);
            alertDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Changing user is the same as logout: the session is cleared and the game is
                    // asked to relogin.
                    logout();
                }
            });
        }
    }

    /**
     * Session fields are cleared before the callback is told, so the relogin sees an empty
     * session. The callback must be non-null.
     */
    private void logout() {
        UserSession.getInstance().userId = "";
        UserSession.getInstance().loginType = "";
        UserSession.getInstance().email = "";
        UserSession.getInstance().callback.ReloginOnFinish("logout success", 0);
        finish();
    }

    /**
     * Unbinds through the helper that matches loginType. Other types skip the unbind but still
     * switch the grant views and log out. GoogleLoginManager.unbind clears userId and loginType
     * itself, and logout() then clears them again.
     */
    private void revokeGrant() {
        if("facebook".equals(UserSession.getInstance().loginType)) {
            FacebookHelper.getInstance().unbind();
        }
        else if("google".equals(UserSession.getInstance().loginType)) {
            GoogleLoginManager.getInstance().unbind();
        }
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_account_no_grant")).setVisibility(View.VISIBLE);
        findViewById(ResourceUtil.getResId(this, "id", "kkk_account_center_account_grant")).setVisibility(View.GONE);
        logout();
    }

    /**
     * A null or empty support URL only shows a toast. Otherwise JCWebviewPageActivity opens with
     * "title" and "url" extras, and this screen stays open beneath it.
     */
    private void openCustomerService() {
        String contact = SdkConfig.getInstance().customerServiceUrl;
        int messageId;
        if (TextUtils.isEmpty(contact)) {
            messageId = ResourceUtil.getResId(this, "string", "kkk_no_contact");
            Toastor toastor = new Toastor(getApplicationContext());
            toastor.showToast(messageId);
            return;
        }
        Intent intent = new Intent(JCAccountCenterActivity.this, JCWebviewPageActivity.class);
        messageId = ResourceUtil.getResId(this, "string", "kkk_common_support_way");
        String title = this.getString(messageId);
        intent.putExtra("title", title);
        intent.putExtra("url",contact);
        startActivity(intent);
    }

    /**
     * The layout is inflated without a parent so that CustomDialog supplies the container. The
     * kkk_notice_action button dismisses the dialog.
     */
    private void showGrantQuestion() {
        LayoutInflater inflater = getLayoutInflater();
        int grantQuestionLayoutId = ResourceUtil.getResId(this, "layout", "kkk_dialog_grant_question");
        View dialogView = inflater.inflate(grantQuestionLayoutId, null);
        final CustomDialog dialog = new CustomDialog(this, dialogView);
        dialog.show();
        int noticeActionButtonId = ResourceUtil.getResId(this, "id", "kkk_notice_action");
        View closeDialogButton = dialogView.findViewById(noticeActionButtonId);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
