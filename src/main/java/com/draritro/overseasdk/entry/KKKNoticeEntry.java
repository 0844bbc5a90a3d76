/*
 * Bare public fields filled in by InitInfoParser.parse; url is "" rather than null when the reply
 * omits it.
 */
package com.draritro.overseasdk.entry;

/**
 * The notice the init reply may carry, shown after login; url, when given, opens from its button.
 */
public class KKKNoticeEntry {
	public String title;
	public String content;
	public String btnText;
	public String url;
}
