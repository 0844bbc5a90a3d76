package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent: a link with a title, text and image. */
public final class ShareLinkContent extends ShareContent {

    private Uri imageUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            // Returns the builder's own object; setters called afterwards still change it.
            return content;
        }
    }
}
