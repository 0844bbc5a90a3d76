/*
 * Holds two public, mutable strings that the constructor sets together.
 */
package com.jc.overseasdk.security;

public class StringPair {

    public String first;

    public String second;

    public StringPair(String first,String second){
        this.first = first;
        this.second = second;
    }


}
