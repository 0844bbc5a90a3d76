/*
 * Holds one public, mutable pairing of a string key and a string value.
 */
package com.draritro.overseasdk.common;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
