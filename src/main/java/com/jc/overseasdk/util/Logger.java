package com.jc.overseasdk.util;

import com.draritro.overseasdk.util.LogUtils;

/** The JC SDK's name for the overseas SDK's LogUtils: the same log. */
public class Logger extends LogUtils {
}
