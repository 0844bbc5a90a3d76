package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareVideoContent: one video with a link, title and text. */
public final class ShareVideoContent extends ShareContent {

    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.media.clear();
            content.media.add(video);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public ShareVideoContent build() {
            // Returns the builder's own object, so setters called later still change it.
            return content;
        }
    }
}
