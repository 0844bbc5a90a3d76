/*
 * Shows a caller-built view in a Dialog with the title bar removed.
 */
package com.jc.overseasdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog without a title showing the view it is given. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View view) {
        super(context);
        // Android requires requestWindowFeature to run before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
