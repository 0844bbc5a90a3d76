/*
 * Builds the dialog from the kkk_dialog_message layout, found by name through ResourceUtil, then
 * fills in the text and shows or hides each button. The callbacks are attached afterwards through
 * the setters and are read only when a click or cancel happens. They can therefore be set even
 * after the dialog is shown, as long as that is before the user acts.
 */
package com.jc.overseasdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jc.overseasdk.util.ResourceUtil;

/**
 * A message with a confirm button, a cancel button, or both. Confirm closes it and calls the
 * confirm callback; cancel, or cancelling the dialog, closes it and calls the cancel callback.
 */
public class MessageDialog extends CustomDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;

    public MessageDialog(Activity activity, String message, boolean showConfirm, boolean showCancel) {
        // Inflation happens inside the this() argument because a constructor call must come first,
        // and the private constructor needs the view both for super and for its lookups.
        this(activity, activity.getLayoutInflater().inflate(
                ResourceUtil.getResId(activity, "layout", "kkk_dialog_message"), null), message, showConfirm, showCancel);
    }

    private MessageDialog(Activity activity, View view, String message, boolean showConfirm, boolean showCancel) {
        super(activity, view);
        ((TextView) view.findViewById(ResourceUtil.getResId(activity, "id", "kkk_message_content"))).setText(message);
        View confirm = view.findViewById(ResourceUtil.getResId(activity, "id", "kkk_message_confirm"));
        View cancel = view.findViewById(ResourceUtil.getResId(activity, "id", "kkk_message_cancel"));
        confirm.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss rather than cancel, so confirming never also runs the cancel listener
                // and cancelCallback.
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires the OnCancelListener below, so this button and the back key reach
                // cancelCallback by one path.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        this.confirmCallback = callback;
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }
}
