package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: the answer of a graph request. */
public class GraphResponse {

    GraphResponse() {
    }
}
