/*
 * Lets any thread ask the main thread for a refresh. Each request becomes a MSG_REFRESH message on
 * the main looper, and handleMessage calls the listener there.
 */
package com.solvefen.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings refresh requests from download threads to the main thread.
 */
public class RefreshHandler extends Handler {
    private static final int MSG_REFRESH = 1;
    private IRefreshListener listener;

    public RefreshHandler() {
        super(Looper.getMainLooper());
    }

    public void setOnResfreshListener(IRefreshListener listener) {
        this.listener = listener;
    }

    public void postRefreshRequst() {
        // While a refresh is still queued, further requests add nothing. Ten progress updates in a
        // row, before the main thread runs, therefore lead to a single onRefresh.
        if (!hasMessages(MSG_REFRESH)) {
            sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH && listener != null) {
            listener.onRefresh();
        }
    }

    public interface IRefreshListener {
        void onRefresh();
    }
}
