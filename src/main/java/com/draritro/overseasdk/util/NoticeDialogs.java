package com.draritro.overseasdk.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draritro.overseasdk.activity.WebviewPageActivity;
import com.draritro.overseasdk.dialog.ContentDialog;
import com.draritro.overseasdk.dialog.ExitDialog;
import com.draritro.overseasdk.entry.KKKNoticeEntry;
import com.draritro.overseasdk.entry.parser.InitInfoParser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds the SDK's content and notice dialogs. showNoticeDialog fills the notice layout from
 * InitInfoParser's notice entry and gives three ways to close it: a 10-second timer, a close
 * button, and an action button that may also open the notice URL in WebviewPageActivity. Callers
 * check that noticeEntry is non-null first, as LoginHelper does.
 */
public class NoticeDialogs {

	/**
	 * Shows a ContentDialog with the given text right away and returns it so the caller can close
	 * it later; needBorder and autoClose go straight to ContentDialog.
	 */
	public static ContentDialog showContentDialog(Activity activity, String content, boolean needBorder, Boolean autoClose) {
		ContentDialog dialog = new ContentDialog(activity, needBorder, autoClose);
		dialog.setContent(content);
		dialog.show();
		return dialog;
	}
	
	public static void showNoticeDialog(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(activity, "layout", "kkk_common_notice"), null);
        final ExitDialog noticeDialog = new ExitDialog(activity, view);
        noticeDialog.show();

        // 10秒后自动关闭公告
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs once, on the Timer's own thread. It cancels the dialog only if
                    // it is still showing, then cancels the timer so that thread can end.
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                    	noticeDialog.cancel();
                    }
                    timer.cancel();
                }
        }, 10000);
		
        noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_notice_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check stops a second close attempt from acting on a dialog that is
                // already closed.
                if(noticeDialog != null && noticeDialog.isShowing()) {
                	noticeDialog.cancel();
                }
            }
        });

        final KKKNoticeEntry notice = InitInfoParser.getInstance().noticeEntry;
        ((TextView)view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_notice_title"))).setText(""+notice.title);
        final TextView btn = (TextView)view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_notice_action"));
        // Concatenating with "" shows a null title or button text as the word "null" instead of
        // throwing.
        btn.setText(""+notice.btnText);
        final View detailText = view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_notice_detail"));
        ((TextView)view.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_notice_content"))).setText(Html.fromHtml(notice.content));
        // The detail hint is shown, and the button opens a page, only when the notice has a
        // non-empty url.
        final boolean openUrl = !TextUtils.isEmpty(notice.url);
        if (openUrl) {
        	detailText.setVisibility(View.VISIBLE);
        }
        
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed on every click, whether or not a url is opened.
				noticeDialog.dismiss();
				if(openUrl) {
					String url = notice.url;
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent intent = new Intent(activity, WebviewPageActivity.class);
					intent.putExtra("title", notice.title);
					intent.putExtra("url", url);
					activity.startActivity(intent);
				}
			}
		});
	}
}
