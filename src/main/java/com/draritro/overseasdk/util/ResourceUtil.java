package com.draritro.overseasdk.util;

/** The overseas SDK's name for the JC SDK's ResourceUtil: the same lookups. */
public class ResourceUtil extends com.jc.overseasdk.util.ResourceUtil {
}
