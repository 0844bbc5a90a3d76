package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareMediaContent: photos and videos together. */
public final class ShareMediaContent extends ShareContent {

    public static class Builder {
        private final ShareMediaContent content = new ShareMediaContent();

        public Builder addMedium(ShareMedia medium) {
            content.media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            // Returns the builder's own, still-changing object.
            return content;
        }
    }
}
