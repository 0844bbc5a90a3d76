/*
 * A single-method callback that receives a server reply body as text.
 */
package com.draritro.overseasdk.api;

/**
 * The body of a server reply ("" when there was none).
 */
public interface ResultCallback2 {

	void onResult(String data);
}
