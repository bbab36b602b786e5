/*
 * Callback that hands implementers a response string together with a flag string.
 */
package com.pelretor.utils;

public interface VolleyResponse {

    void onResult(String response, String flag);

}
