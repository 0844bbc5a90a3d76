/*
 * Carries one download's settings as a Serializable object, so the whole object can travel as an
 * Intent extra. The public fields are set directly, while filename, rate and the notification id
 * go through accessors.
 */
package com.solvefen.download;

import java.io.File;
import java.io.Serializable;

/**
 * What one APK download needs; travels in intents under the extra "DownloadParams".
 */
public class DownloadParams implements Serializable {
    public String url;
    public String packageName;
    public String notifyFileName;
    public File fileDir;
    public int startPos;
    private String filename;
    private long rate;
    /**
     * Stays 0 until setNotificationID is called.
     */
    private int notificationID;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }
}
