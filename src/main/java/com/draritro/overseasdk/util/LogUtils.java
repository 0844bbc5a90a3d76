/*
 * Writes debug messages under the kkk_sdk tag, with one global on/off switch and readable output
 * for arrays.
 */
package com.draritro.overseasdk.util;

import android.util.Log;

import java.lang.reflect.Array;

public class LogUtils
{
  /**
   * The flag is public and mutable: setting it to false silences all LogUtils.log output.
   */
  public static boolean enabled = true;

  public static void log(Object msg)
  {
    if (!enabled) {
      return;
    }

    String logMsg;
    if (msg == null) {
        logMsg = "null";
    } else {
        Class<?> itemType = msg.getClass();
        // Arrays print their elements instead of an identity string, so new int[]{1, 2} logs as
        // int[] [ 1, 2 ].
        if (itemType.isArray()) {
          StringBuilder sb = new StringBuilder(itemType.getSimpleName())
                    .append(" [ ");
          int length = Array.getLength(msg);
          for (int i = 0; i < length; i++) {
            if (i != 0) {
              sb.append(", ");
            }
            sb.append(Array.get(msg, i));
          }
          logMsg = sb.append(" ]").toString();
        } else {
            logMsg = "" + msg;
        }
    }
  
    Log.d("kkk_sdk", logMsg);
  }
}
