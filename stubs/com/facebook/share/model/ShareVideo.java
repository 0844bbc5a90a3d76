package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareVideo: a local video file to share. */
public final class ShareVideo extends ShareMedia {

    private Uri localUrl;

    public static class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            video.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return video;
        }
    }
}
