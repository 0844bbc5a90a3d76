/*
 * Turns an encrypted init reply into public fields on one shared instance. parse decrypts the data
 * object, reads the product list, the two keys and the support URL, then clears the notice and
 * fills it again when the reply has one. The fields stay null until parse has run once, so callers
 * must run it before reading them.
 */
package com.draritro.overseasdk.entry.parser;

import com.draritro.overseasdk.entry.KKKNoticeEntry;
import com.jc.overseasdk.util.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The init reply's data: the Play product ids, the Google sign-in and Play billing keys, the
 * support page and, when the server has one, a notice.
 */
public class InitInfoParser {
	public List<String> listProductIds;
	public String googleLoginKey;
	public String googlePaykey;
	public String serviceUrl;
	public KKKNoticeEntry noticeEntry;

	private static InitInfoParser instance;

	public static InitInfoParser getInstance() {
		if (instance == null) {
			instance = new InitInfoParser();
		}
		return instance;
	}

	/**
	 * Reads the data of an init reply {"code":0,"data":{"d","ts"}}.
	 */
	public void parse(JSONObject reply) throws JSONException {
		// Decryption comes first. If a required key is missing, a getX call throws JSONException,
		// and fields assigned before that point keep their new values.
		JSONObject data = new JSONObject(decodeData(reply.getJSONObject("data")));
		JSONArray ids = data.getJSONArray("product_ids");
		// A new list on each call, so parsing again replaces the earlier ids instead of appending
		// to them.
		listProductIds = new ArrayList<String>();
		for (int i = 0; i < ids.length(); i++) {
			listProductIds.add(ids.getString(i));
		}
		googleLoginKey = data.getString("google_login_key");
		googlePaykey = data.getString("google_pay_key");
		serviceUrl = data.getString("service_url");
		// Cleared first so that a reply without a notice does not leave the previous notice in
		// place.
		noticeEntry = null;
		JSONObject notice = data.optJSONObject("notice");
		if (notice != null) {
			noticeEntry = new KKKNoticeEntry();
			noticeEntry.title = notice.getString("title");
			noticeEntry.content = notice.getString("content");
			noticeEntry.btnText = notice.getString("btn_text");
			// Only url is optional here; title, content and btn_text must be present or parse
			// throws.
			noticeEntry.url = notice.optString("url");
		}
	}

	/**
	 * Decrypts a reply's {"d","ts"} data, as the JC SDK does.
	 */
	public static String decodeData(JSONObject data) throws JSONException {
		// Delegates unchanged, so this parser and AccountStore always decrypt the same way.
		return AccountStore.decodeData(data);
	}
}
