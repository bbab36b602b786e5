package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service that cannot run here): a Graph call's answer. */
public class GraphResponse {
    GraphResponse() {
    }
}
