package com.facebook.share.model;

/** Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image of an invite. */
public final class AppInviteContent {

    private String applinkUrl;
    private String previewImageUrl;

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String url) {
            content.applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            content.previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            // Returns the builder's own object, so later setters still change it.
            return content;
        }
    }
}
