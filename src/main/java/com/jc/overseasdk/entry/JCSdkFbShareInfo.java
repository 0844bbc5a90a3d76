package com.jc.overseasdk.entry;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * What the game shares on Facebook: images only, videos only, both (media), or else a link.
 */
public class JCSdkFbShareInfo {

    private String contentDescription;
    private String contentTitle;
    private String contentURL;
    private List<Bitmap> imageBitmaps;
    private String imageURL;
    private List<Uri> videoFileUris;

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
        return !hasImages() && !hasVideos() && contentURL != null && contentURL.length() > 0;
    }

    private boolean hasImages() {
        return imageBitmaps != null && !imageBitmaps.isEmpty();
    }

    private boolean hasVideos() {
        return videoFileUris != null && !videoFileUris.isEmpty();
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public List<Bitmap> getImageBitmaps() {
        return imageBitmaps;
    }

    public void setImageBitmaps(List<Bitmap> imageBitmaps) {
        this.imageBitmaps = imageBitmaps;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<Uri> getVideoFileUris() {
        return videoFileUris;
    }

    public void setVideoFileUris(List<Uri> videoFileUris) {
        this.videoFileUris = videoFileUris;
    }
}
