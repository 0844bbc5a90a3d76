/*
 * Drives a single email form in one of three modes chosen by an int intent extra: sending a
 * password-recovery email, saving the user's contact email, or binding and unbinding a secure
 * email. onCreate looks up the shared views by resource name, reads the mode and builds one
 * loading dialog. setupView then relabels the same header, input, prompt and button, and wires the
 * button to that mode's click handler. Each handler checks the address, may ask for confirmation,
 * and calls ApiClient. The callback dismisses the loading dialog and reads the JSON "code" field,
 * then either finishes with RESULT_FIRST_USER, shows a tips dialog, or shows an inline error.
 */
package com.jc.overseasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.util.AccountStore;
import com.jc.overseasdk.util.AlertHelper;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.dialog.CustomDialog;
import com.jc.overseasdk.dialog.MessageDialog;
import com.litesuits.common.assist.Toastor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证邮箱设置界面，包括邮箱认证、找回密码、我的邮箱
 */
public class JCEmailSettingActivity extends Activity implements OnClickListener {
  /**
   * Intent extra key read in onCreate with default 0. A value of 0, or any value other than 1 to
   * 3, matches no case in setupView, so the layout's default labels stay and the operate button
   * gets no listener.
   */
  public static final String EMAIL_SETTING_TYPE = "email_setting_type";

  /**
   * 邮箱设置常量
   */
  public static final int EMAIL_SETTING_FORGET_PASSWORD = 1; // 找回密码
  public static final int EMAIL_SETTING_MY_EMAIL = 2; // 我的邮箱
  public static final int EMAIL_SETTING_SECURE_EMAIL = 3; // 安全邮箱认证

  /**
   * UI
   */
  private TextView headerTitle;

  /**
   * Hidden at the start of each request and shown again by every failure path and by
   * showFormatError, so only the latest error is visible.
   */
  private LinearLayout errorTipsLayout;
  private TextView errorTips;

  private TextView titleView;

  private EditText addressInput;
  private TextView operatePrompt;
  private Button operateButton;

  /**
   * Rebuilt on every showTipsDialog call; onClick acts on its action button only while it is
   * showing.
   */
  private CustomDialog tipsDialog;
  /**
   * Must exist before any request starts, since each request calls show on it without a null
   * check; onCreate builds it before setupView wires the handlers.
   */
  private CustomDialog loadingDialog;

  /**
   * 模式
   */
  private int settingType;

  /**
   * Non-cancelable, so the user cannot dismiss the spinner while a request is pending; each
   * request shows it and its callback dismisses it first thing.
   */
  private void initLoadingDialog() {
    View view =
        getLayoutInflater().inflate(ResourceUtil.getResourceId(this, "layout", "kkk_common_loading"), null);
    loadingDialog = new CustomDialog(JCEmailSettingActivity.this, view);
    loadingDialog.setCancelable(false);
  }

  /**
   * On code 0 the address is stored in the session, a toast is shown and the activity finishes
   * with RESULT_FIRST_USER. A non-zero code, a missing code or an unparseable response falls
   * through to the generic save error.
   */
  private void saveEmail(final String email) {
    errorTipsLayout.setVisibility(View.GONE);
    loadingDialog.show();
    ApiClient.getInstance().updateEmail(UserSession.getInstance(), email, new ApiCallback() {

      @Override
      public void onResult(String response) {
        loadingDialog.dismiss();
        try {
          JSONObject data = new JSONObject(response);
          int errorCode = data.getInt("code");
          if (errorCode == 0) {
            // Later screens that read UserSession.email will show the saved address; secure mode,
            // for example, would then offer unbinding.
            UserSession.getInstance().email = email;
            new Toastor(getApplicationContext()).showToast(ResourceUtil.getResourceId(
                JCEmailSettingActivity.this, "string", "kkk_email_setting_email_save_success"));
            JCEmailSettingActivity.this.setResult(RESULT_FIRST_USER);
            JCEmailSettingActivity.this.finish();
            return;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        errorTipsLayout.setVisibility(View.VISIBLE);
        errorTips.setText(ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
            "kkk_email_setting_email_save_error"));
      }
    });
  }

  /**
   * The action button is routed to this activity's onClick, which dismisses the dialog and
   * finishes with RESULT_FIRST_USER. Only secure mode replaces the content text, so find-password
   * mode, which passes false, keeps the layout's own text.
   */
  private void showTipsDialog(boolean isBinding) {
    View dialogView =
        getLayoutInflater().inflate(ResourceUtil.getResourceId(this, "layout", "kkk_dialog_send_email_tips"),
            null);
    dialogView.findViewById(
        ResourceUtil.getResourceId(JCEmailSettingActivity.this, "id", "kkk_email_setting_send_tips_action"))
        .setOnClickListener(this);

    if (settingType == EMAIL_SETTING_SECURE_EMAIL) {
      TextView contentText =
          (TextView) dialogView.findViewById(ResourceUtil.getResourceId(this, "id",
              "kkk_email_setting_send_tips_content"));
      if (isBinding) {
        contentText.setText(ResourceUtil.getResourceId(this, "string",
            "kkk_email_setting_send_tips_content_binding"));
      } else {
        contentText.setText(ResourceUtil.getResourceId(this, "string",
            "kkk_email_setting_send_tips_content_unbind"));
      }
    }

    tipsDialog = new CustomDialog(JCEmailSettingActivity.this, dialogView);
    tipsDialog.setCancelable(false);
    tipsDialog.show();
  }

  private void bindOrUnbindEmail(final boolean isBinding, final String email) {
    errorTipsLayout.setVisibility(View.GONE);
    loadingDialog.show();
    // Binding sends 1 and unbinding sends 2, together with the session's user id; password
    // recovery uses 0 instead.
    int bindType = isBinding ? 1 : 2;
    ApiClient.getInstance().sendEmail(UserSession.getInstance().userId, email, bindType, new ApiCallback() {

      @Override
      public void onResult(String response) {
        loadingDialog.dismiss();
        try {
          JSONObject data = new JSONObject(response);
          int errorCode = data.getInt("code");
          if (errorCode == 0) {
            // 绑定、解绑都在弹窗里展示成功
            showTipsDialog(isBinding);
            return;
          } else if (errorCode == 2 && isBinding) {
            errorTipsLayout.setVisibility(View.VISIBLE);
            errorTips.setText(ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
                "kkk_email_setting_secure_email_binding_error"));
            return;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Reached on any non-zero code not handled above or on a JSON failure. The message depends
        // only on the direction: the save error when binding and the unbind error when unbinding.
        errorTipsLayout.setVisibility(View.VISIBLE);
        int errorContent;
        if (isBinding) {
          errorContent =
              ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
                  "kkk_email_setting_email_save_error");
        } else {
          errorContent =
              ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
                  "kkk_email_setting_secure_email_unbind_error");
        }
        errorTips.setText(errorContent);
      }
    });
  }

  private void setupView() {
    switch (settingType) {
      case EMAIL_SETTING_FORGET_PASSWORD:
        // 找回密码
        setupFindPasswordView();
        break;
      case EMAIL_SETTING_MY_EMAIL:
        // 我的邮箱
        setupMyEmailView();
        break;
      case EMAIL_SETTING_SECURE_EMAIL:
        // 安全邮箱认证
        setupSecureEmailView();
        break;
    }
  }

  private void sendFindPasswordEmail(final String email) {
    errorTipsLayout.setVisibility(View.GONE);
    loadingDialog.show();
    // Unlike binding, this passes an empty user id with type 0. Code 0 opens the tips dialog, code
    // 2 shows the no-such-account message, and anything else shows the generic send error.
    ApiClient.getInstance().sendEmail("", email, 0, new ApiCallback() {
      @Override
      public void onResult(String response) {
        loadingDialog.dismiss();
        try {
          JSONObject data = new JSONObject(response);
          int errorCode = data.getInt("code");
          if (errorCode == 0) {
            showTipsDialog(false);
            return;
          } else if (errorCode == 2) {
            errorTipsLayout.setVisibility(View.VISIBLE);
            errorTips.setText(ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
                "kkk_email_setting_find_password_no_exist"));
            return;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        errorTipsLayout.setVisibility(View.VISIBLE);
        errorTips.setText(ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
            "kkk_email_setting_send_error"));
      }
    });
  }

  /**
   * Clears the input's compound drawables, relabels everything for saving a contact email, and
   * prefills the current session email with the cursor at the end.
   */
  private void setupMyEmailView() {
    headerTitle.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_my_email_header"));
    titleView.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_my_email_add"));

    addressInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    addressInput.setHint(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_my_email_hint"));

    operatePrompt.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_my_email_contact"));
    operateButton.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_my_email_save"));
    operateButton.setOnClickListener(new Button.OnClickListener() {

      @Override
      public void onClick(View view) {
        onMyEmailSaveClick();
      }
    });

    String myEmail = UserSession.getInstance().email;

    if (!TextUtils.isEmpty(myEmail)) {
      addressInput.setText(myEmail);
      addressInput.setSelection(myEmail.length());
    }
  }

  // 邮箱保存
  private void onMyEmailSaveClick() {
    final String email = addressInput.getText().toString();
    // An empty or malformed address only shows the inline format error; no dialog opens and no
    // request is sent.
    if (TextUtils.isEmpty(email) || !AccountStore.isValidEmail(email)) {
      showFormatError();
      return;
    }

    // saveEmail runs only from the confirm callback, so the request waits for the user's
    // confirmation.
    MessageDialog messageDialog = AlertHelper.showMessageDialog(
        JCEmailSettingActivity.this,
        getString(ResourceUtil.getResourceId(JCEmailSettingActivity.this, "string",
            "kkk_email_setting_email_save_confirm")), true, true);
    messageDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {

      @Override
      public void onConfirm() {
        saveEmail(email);
      }
    });
  }

  /**
   * Same relabeling as the other modes but with no prefill, so the user always types the address.
   */
  private void setupFindPasswordView() {
    headerTitle.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_find_password_header"));
    titleView.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_find_password_self"));

    addressInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    addressInput.setHint(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_find_password_hint"));

    operatePrompt.setText(ResourceUtil.getResourceId(this, "string",
        "kkk_email_setting_find_password_email_verify"));
    operateButton.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_find_password"));
    operateButton.setOnClickListener(new Button.OnClickListener() {

      @Override
      public void onClick(View view) {
        onFindPasswordClick();
      }
    });
  }

  // 找回密码
  private void onFindPasswordClick() {
    // Unlike the other handlers, this sends immediately with no confirmation dialog.
    String email = addressInput.getText().toString();
    if (TextUtils.isEmpty(email) || !AccountStore.isValidEmail(email)) {
      showFormatError();
      return;
    }

    sendFindPasswordEmail(email);
  }

  /**
   * Unlike the other modes, this keeps the input's compound drawables. With an email already in
   * the session, the button switches to the unbind label and the field is prefilled and set to
   * TYPE_NULL, so the keyboard cannot edit it.
   */
  private void setupSecureEmailView() {
    headerTitle
        .setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_secure_email_header"));
    titleView.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_secure_email_binding"));

    addressInput.setHint(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_secure_email_hint"));

    operatePrompt.setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_secure_email_use"));
    operateButton.setText(ResourceUtil.getResourceId(this, "string",
        "kkk_email_setting_secure_email_save_binding"));
    operateButton.setOnClickListener(new Button.OnClickListener() {

      @Override
      public void onClick(View view) {
        onSecureEmailClick();
      }
    });

    String mySecureEmail = UserSession.getInstance().email;
    if (!TextUtils.isEmpty(mySecureEmail)) {
      operateButton.setText(ResourceUtil.getResourceId(this, "string",
          "kkk_email_setting_secure_email_unbind"));
      addressInput.setText(mySecureEmail);
      addressInput.setSelection(mySecureEmail.length());
      addressInput.setInputType(InputType.TYPE_NULL);
    }
  }

  // 安全邮箱认证
  private void onSecureEmailClick() {
    final String email = addressInput.getText().toString();
    // The direction comes from the session at click time, not from the button label. An empty
    // session email means bind and a non-empty one means unbind.
    final boolean isBinding = TextUtils.isEmpty(UserSession.getInstance().email); // 没邮箱则绑定，有邮箱则解绑
    // The check also runs when unbinding, so a malformed address in the session blocks the unbind
    // request.
    if (TextUtils.isEmpty(email) || !AccountStore.isValidEmail(email)) {
      showFormatError();
      return;
    }

    String promptText = null;
    // Binding reuses the my-email save confirmation string; unbinding has its own prompt.
    if (isBinding) {
      promptText =
          getString(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_email_save_confirm"));
    } else {
      promptText =
          getString(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_secure_email_unbind_confirm"));
    }

    MessageDialog messageDialog =
        AlertHelper.showMessageDialog(JCEmailSettingActivity.this, promptText, true, true);
    messageDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {

      @Override
      public void onConfirm() {
        bindOrUnbindEmail(isBinding, email);
      }
    });
  }

  private void showFormatError() {
    errorTipsLayout.setVisibility(View.VISIBLE);
    errorTips
        .setText(ResourceUtil.getResourceId(this, "string", "kkk_email_setting_format_error"));
  }

  /**
   * Called from onDestroy so neither dialog stays attached to a window whose activity is gone. The
   * null checks cover the tips dialog, which exists only after a successful send.
   */
  private void dismissDialogs() {
    if (tipsDialog != null && tipsDialog.isShowing()) {
      tipsDialog.dismiss();
    }
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    // Handles two views: the header's return button, which simply finishes, and the tips dialog's
    // action button. Any other id is ignored.
    if (v.getId() == ResourceUtil.getResourceId(this, "id", "kkk_return")) {
      JCEmailSettingActivity.this.finish();
    } else if (v.getId() == ResourceUtil.getResourceId(this, "id", "kkk_email_setting_send_tips_action")) {
      // The guard keeps a late click from setting the result or finishing after the dialog has
      // been closed.
      if (tipsDialog != null && tipsDialog.isShowing()) {
        tipsDialog.dismiss();
        JCEmailSettingActivity.this.setResult(RESULT_FIRST_USER);
        JCEmailSettingActivity.this.finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(ResourceUtil.getResourceId(this, "layout", "kkk_activity_email_setting"));

    headerTitle =
        (TextView) this.findViewById(ResourceUtil.getResourceId(this, "id", "kkk_header_title"));

    errorTipsLayout =
        (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this, "id",
            "kkk_email_setting_error_tips_layout"));
    errorTips =
        (TextView) this
            .findViewById(ResourceUtil.getResourceId(this, "id", "kkk_email_setting_error_tips"));

    titleView = (TextView) this.findViewById(ResourceUtil.getResourceId(this, "id", "kkk_email_setting_title"));
    addressInput =
        (EditText) this
            .findViewById(ResourceUtil.getResourceId(this, "id", "kkk_email_setting_address"));
    operatePrompt =
        (TextView) this.findViewById(ResourceUtil.getResourceId(this, "id",
            "kkk_email_setting_operate_prompt"));
    operateButton =
        (Button) this
            .findViewById(ResourceUtil.getResourceId(this, "id", "kkk_email_setting_operate"));

    // 点击返回
    this.findViewById(ResourceUtil.getResourceId(this, "id", "kkk_return"))
        .setOnClickListener(this);

    // Must be read before setupView, which switches on it.
    settingType = this.getIntent().getIntExtra(EMAIL_SETTING_TYPE, 0);
    addressInput.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the field clears its placeholder. Once cleared, it is not restored in any shown
        // code path.
        addressInput.setHint("");
      }
    });

    // The loading dialog is built before setupView, because the handlers it wires call
    // loadingDialog.show().
    initLoadingDialog();
    setupView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissDialogs();
  }

}
