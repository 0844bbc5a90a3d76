/*
 * Looks up a resource id at run time from its type and its string name, for example type "layout"
 * and a layout's name. getResId and getId return the same as getResourceId.
 */
package com.jc.overseasdk.util;

import android.content.Context;

/**
 * Resource ids by type and name, looked up in the app's package; 0 when there is none.
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
