package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for litesuits' Toastor (com.litesuits.common.assist), a small utility library that
 * cannot be had: shows a short Toast for a string or a string resource.
 */
public class Toastor {

    private final Context context;

    public Toastor(Context context) {
        this.context = context;
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
