/*
 * Callback that receives one string result from an API call.
 */
package com.pelretor.utils;

public interface OnApihit {
	public void result(String result);
}
