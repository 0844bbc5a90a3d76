package com.jc.overseasdk.api;

import com.draritro.overseasdk.api.ResultCallback2;

/**
 * The answer of a server request or a sign-in: the reply's text, "" when there is none.
 */
public interface ApiCallback extends ResultCallback2 {
}
