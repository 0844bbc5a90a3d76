/*
 * Adds nothing to CustomDialog: the activity and content view go straight to the parent
 * constructor.
 */
package com.draritro.overseasdk.dialog;

import android.app.Activity;
import android.view.View;

import com.jc.overseasdk.dialog.CustomDialog;

/**
 * The JC SDK's CustomDialog, a dialog showing the view it is given, under the name this SDK uses.
 */
public class ExitDialog extends CustomDialog {

	public ExitDialog(Activity activity, View view) {
		super(activity, view);
	}
}
