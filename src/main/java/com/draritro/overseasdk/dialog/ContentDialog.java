/*
 * Inflates a layout looked up by name at runtime and shows its text view inside a title-less
 * dialog. The needBorder flag sets both the background and whether the player can dismiss the
 * dialog.
 */
package com.draritro.overseasdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draritro.overseasdk.util.ResourceUtil;

/**
 * A dialog showing a text: with a border it is a message the player may close by tapping outside,
 * without one a loading notice that stays until it is cancelled; autoClose closes it after 3 seconds.
 */
public class ContentDialog extends Dialog {

	private final TextView content;

	public ContentDialog(Activity activity, boolean needBorder, Boolean autoClose) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(activity, "layout", "kkk_common_content_dialog"), null);
		content = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_content_text"));
		if (needBorder) {
			view.setBackgroundResource(ResourceUtil.getResourceId(activity, "drawable", "kkk_common_dialog_border"));
		}
		setContentView(view);
		// Both cancel paths follow needBorder, so a borderless notice ignores back and outside
		// taps and must be dismissed by code.
		setCancelable(needBorder);
		setCanceledOnTouchOutside(needBorder);
		// autoClose is a Boolean, so null is checked first and treated like false instead of being
		// unboxed.
		if (autoClose != null && autoClose) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					// By the time 3000 ms pass, the dialog may already be closed or may never have
					// been shown; the check skips dismiss in that case.
					if (isShowing()) {
						dismiss();
					}
				}
			}, 3000);
		}
	}

	public void setContent(String text) {
		// This can be called before or after show, because content is bound once in the
		// constructor.
		content.setText(text);
	}
}
