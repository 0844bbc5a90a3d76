/*
 * Picks the kind of share from whether the inherited image bitmaps and video uris are non-empty,
 * treating a null list like an empty one; at most one of the four checks is true.
 */
package com.jc.overseasdk.entry;

import com.draritro.overseasdk.entry.CommonSdkShareInfo;

/**
 * What the game shares on Facebook (the overseas SDK's share info under the JC name): images
 * only, videos only, both (media), or else a link.
 */
public class JCSdkFbShareInfo extends CommonSdkShareInfo {

    public boolean isShareImage() {
        return hasImages() && !hasVideos();
    }

    public boolean isShareVideo() {
        return hasVideos() && !hasImages();
    }

    public boolean isShareMedia() {
        return hasImages() && hasVideos();
    }

    public boolean isShareLink() {
        // With no media and no content URL, every check returns false.
        return !hasImages() && !hasVideos() && getContentURL() != null && getContentURL().length() > 0;
    }

    private boolean hasImages() {
        return getImageBitmaps() != null && !getImageBitmaps().isEmpty();
    }

    private boolean hasVideos() {
        return getVideoFileUris() != null && !getVideoFileUris().isEmpty();
    }
}
