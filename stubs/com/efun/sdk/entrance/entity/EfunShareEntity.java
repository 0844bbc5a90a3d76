package com.efun.sdk.entrance.entity;

import com.efun.sdk.entrance.constant.EfunShareType;

/** Stand-in for the Efun SDK: the share request. */
public class EfunShareEntity extends EfunEntity<com.efun.sdk.callback.EfunShareCallback> {
    public String linkUrl, description, linkName, pictureUrl, localPictureUrl;
    public boolean localPicture;
    public EfunShareType shareType;

    public void setShareLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setShareDescrition(String description) {
        this.description = description;
    }

    public void setShareLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setLocalPicture(boolean localPicture) {
        this.localPicture = localPicture;
    }

    public void setSharePictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setShareLocalPictureUrl(String localPictureUrl) {
        this.localPictureUrl = localPictureUrl;
    }

    public void setShareType(EfunShareType shareType) {
        this.shareType = shareType;
    }
}
