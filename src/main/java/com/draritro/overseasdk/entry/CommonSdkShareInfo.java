/*
 * Holds one share request. Which fields matter depends on the channel and on shareType, and
 * nothing here checks that the filled fields match the chosen type.
 */
package com.draritro.overseasdk.entry;

import android.graphics.Bitmap;
import android.net.Uri;
import java.util.List;

/**
 * A share: Facebook (channel 1000) or by shareType 0 Facebook, 1 Twitter, 2 LINE (channel 1001).
 */
public class CommonSdkShareInfo {
	/**
	 * Defaults to 0, which under the numbering above means Facebook when channel 1001 reads it.
	 */
	private int shareType;
	private String contentTitle;
	private String contentDescription;
	/**
	 * The URL fields are plain strings, with no parsing or existence check.
	 */
	private String contentURL;
	private String imageURL;
	private String localImageURL;
	/**
	 * The lists are stored by reference, not copied, so later changes the caller makes to them
	 * show through the getters.
	 */
	private List<Bitmap> imageBitmaps;
	/**
	 * Left null unless set, so a reader must tell "no videos" apart from an empty list.
	 */
	private List<Uri> videoFileUris;

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getLocalImageURL() {
		return localImageURL;
	}

	public void setLocalImageURL(String localImageURL) {
		this.localImageURL = localImageURL;
	}

	public List<Bitmap> getImageBitmaps() {
		return imageBitmaps;
	}

	public void setImageBitmaps(List<Bitmap> imageBitmaps) {
		this.imageBitmaps = imageBitmaps;
	}

	public List<Uri> getVideoFileUris() {
		return videoFileUris;
	}

	public void setVideoFileUris(List<Uri> videoFileUris) {
		this.videoFileUris = videoFileUris;
	}
}
