/*
 * Builds and shows a MessageDialog and returns it, so the caller can attach listeners or dismiss
 * it. showMessageDialog and showAlert are other names for showMessage, with the same arguments and
 * result.
 */
package com.jc.overseasdk.util;

import android.app.Activity;

import com.jc.overseasdk.dialog.MessageDialog;

/** Shows a message dialog with a confirm button, a cancel button, or both. */
public class AlertHelper {

    public static MessageDialog showMessage(Activity activity, String message, boolean showConfirm, boolean showCancel) {
        MessageDialog dialog = new MessageDialog(activity, message, showConfirm, showCancel);
        dialog.show();
        return dialog;
    }

    public static MessageDialog showMessageDialog(Activity activity, String message, boolean showConfirm, boolean showCancel) {
        return showMessage(activity, message, showConfirm, showCancel);
    }

    public static MessageDialog showAlert(Activity activity, String message, boolean showConfirm, boolean showCancel) {
        return showMessage(activity, message, showConfirm, showCancel);
    }
}
