package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the tracking event request. */
public class EfunTrackingEventEntity extends EfunEntity<Void> {
    public String event;

    public void setEvent(String event) {
        this.event = event;
    }
}
