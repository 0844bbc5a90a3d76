package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's ShareContent: what a share dialog shares. */
public abstract class ShareContent {

    Uri contentUrl;
    String contentTitle;
    String contentDescription;
    final List<ShareMedia> media = new ArrayList<ShareMedia>();

    public Uri getContentUrl() {
        return contentUrl;
    }

    public List<ShareMedia> getMedia() {
        return media;
    }
}
