package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's SharePhotoContent: photos with a link. */
public final class SharePhotoContent extends ShareContent {

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.media.add(photo);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public SharePhotoContent build() {
            // Returns the builder's own object, so later setters change it.
            return content;
        }
    }
}
