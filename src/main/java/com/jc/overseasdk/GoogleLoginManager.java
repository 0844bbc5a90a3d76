/*
 * Wraps Google Sign-In in one shared GoogleApiClient and uses it for login, account switching and
 * revoking access, and hands purchases to GooglePayHelper. initialize() must run first: it stores
 * the activity and init info, builds the client once from the application context and asks it to
 * connect. login() starts the sign-in intent with request code 9001, and the host activity must
 * forward its onActivityResult here. That result is parsed, written into UserSession, and reported
 * to the callback that login() stored. When Play Services is unavailable or the client could not
 * be built, an alert is shown instead of the sign-in flow.
 */
package com.jc.overseasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.dialog.MessageDialog;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.config.SdkConfig;
import com.jc.overseasdk.util.AlertHelper;
import com.jc.overseasdk.util.LoginStateSaver;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;

/**
 * Implements OnConnectionFailedListener so that the client built in createClient reports
 * connection failures to onConnectionFailed.
 */
public class GoogleLoginManager implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once by initialize() and shared by login, switchAccount and unbind. It stays null if
     * createClient threw, and login and switchAccount check for that case.
     */
    private GoogleApiClient googleClient;
    private static GoogleLoginManager instance;
    /**
     * Set by initialize(). handleSignInResult passes it to GooglePayHelper and LoginStateSaver,
     * and showError shows its alerts on it.
     */
    private Activity currentActivity;
    /**
     * Replaced on each login() call and invoked by handleSignInResult and by login's own failure
     * paths.
     */
    private ApiCallback loginCallback;
    private JCSdkInitInfo initInfo;

    private GoogleLoginManager() {

    }

    /**
     * Creates the single instance on first use and returns the same object afterwards.
     */
    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    /**
     * Asks for email, ID token (for the configured server client ID), account id and profile on
     * top of default sign-in. Any exception is printed and leaves googleClient unchanged, so
     * callers find it still null.
     */
    private void createClient(Context context) {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(SdkConfig.getInstance().googleServerClientId)
                    .requestId()
                    .requestProfile()
                    .build();
            googleClient = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for both outcomes: GooglePayHelper is initialized and loginType is set to "google"
     * either way. On success, the account id, ID token and email go into UserSession and the login
     * state is saved after the callback runs. On a null or failed result, the saved state is
     * cleared. The callback gets an empty string in both cases, so its argument does not carry the
     * outcome.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        GooglePayHelper.getInstance().init(currentActivity, initInfo);
        UserSession.getInstance().loginType = "google";
        if(result != null && result.isSuccess()) {
            UserSession.getInstance().userId = result.getSignInAccount().getId();
            UserSession.getInstance().idToken = result.getSignInAccount().getIdToken();
            UserSession.getInstance().email = result.getSignInAccount().getEmail();
            Logger.log("Google登录回调----------------UserId:" + result.getSignInAccount().getId());

            loginCallback.onResult("");
            LoginStateSaver.save(currentActivity);
        } else {
            LoginStateSaver.clear();
            loginCallback.onResult("");
        }
    }

    /**
     * Handles only request code 9001, the code login() uses. resultCode is ignored, so success is
     * decided only by parsing the intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("谷歌ActivityResult通知操作");
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Without Play Services it only shows an error. showError uses the activity stored by
     * initialize(), not this one.
     */
    public void switchAccount(final Activity activity) {
        Logger.log("谷歌切换账号");
        int apiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (apiAvailability != ConnectionResult.SUCCESS) {
            String errorInfo = activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_service_available_error"));
            showError(errorInfo);
            return;
        }
        // Without a client, only an alert is shown; no callback runs and nothing is signed out.
        if(googleClient == null) {
            String errorInfo = activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_login_google_error"));
            AlertHelper.showMessage(activity, errorInfo, true, false);
        } else {
            // The callback is added to the client on every call and removed once it has run.
            // Sign-out only happens once the client reports it is connected.
            googleClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Unregistering first stops this callback from running again on a later
                    // reconnect. GoogleApiClient calls onConnected right away if it is already
                    // connected.
                    googleClient.unregisterConnectionCallbacks(this);
                    if (googleClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // Runs whatever the status is. It resets the session, sets
                                // loginState to -1 and opens the login screen from the activity
                                // passed to switchAccount.
                                UserSession.getInstance().userId = "";
                                UserSession.getInstance().loginType = "";
                                UserSession.getInstance().email = "";
                                UserSession.getInstance().loginState = -1;
                                Intent intent = new Intent(activity, JCLoginAcivity.class);
                                activity.startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onConnectionSuspended(int cause) {

                }
            });
        }
    }

    /**
     * Relies on GooglePayHelper having been initialized by handleSignInResult with the stored
     * activity and init info.
     */
    public void pay(Activity activity, JCSdkChargeInfo chargeInfo) {
        Logger.log("谷歌支付");
        GooglePayHelper.getInstance().charge(activity, chargeInfo);
    }

    /**
     * May be called again: the activity and info are replaced, the client is built only while it
     * is null, and connect() is requested on every call. The client keeps the application context
     * rather than the activity.
     */
    public void initialize(Activity activity, JCSdkInitInfo info) {
        Logger.log("谷歌初始化");
        currentActivity = activity;
        initInfo = info;
        if(googleClient == null) {
            createClient(activity.getApplicationContext());
        }

        if(googleClient != null) {
            googleClient.connect();
        }
    }

    /**
     * The callback is stored first so that every failure path can report through it. Without Play
     * Services, the alert appears on the initialize() activity, the saved state is cleared and the
     * callback gets "" at once. Without a client, the callback waits until the alert is confirmed
     * or cancelled. Otherwise the result arrives later through onActivityResult.
     */
    public void login(final Activity activity, ApiCallback callback) {
        Logger.log("谷歌登录");
        loginCallback = callback;
        int apiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (apiAvailability != ConnectionResult.SUCCESS) {
            String errorInfo = activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_service_available_error"));
            showError(errorInfo);
            LoginStateSaver.clear();
            loginCallback.onResult("");
            return;
        }
        if(googleClient == null) {
            String errorInfo = activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_login_google_error"));
            MessageDialog alertDialog = AlertHelper.showMessage(activity, errorInfo, true, false);
            alertDialog.setConfirmCallback(new MessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    LoginStateSaver.clear();
                    loginCallback.onResult("");
                }
            });
            alertDialog.setCancelCallback(new MessageDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    LoginStateSaver.clear();
                    loginCallback.onResult("");
                }
            });
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
            activity.startActivityForResult(signInIntent, 9001);
        }
    }

    /**
     * Logs the message, then alerts on the activity stored by initialize(), not on the caller's
     * activity.
     */
    void showError(String message) {
        Logger.log("**** TrivialDrive Error: " + message);
        AlertHelper.showMessage(currentActivity, message, true, false);
    }

    /**
     * Clears userId and loginType at once, without waiting for revokeAccess; the returned status
     * is ignored. googleClient must be non-null when this is called.
     */
    public void unbind() {
        Logger.log("谷歌解绑账户");
        UserSession.getInstance().userId = "";
        UserSession.getInstance().loginType = "";
        Auth.GoogleSignInApi.revokeAccess(googleClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }

    /**
     * Only prints the error message; nothing is retried or shown to the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println(connectionResult.getErrorMessage());
    }

}
