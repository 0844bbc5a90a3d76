package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareMedia: a photo or a video in shared content. */
public abstract class ShareMedia {
}
