/*
 * Receives the status, headers and raw body of a finished request, split into success and failure.
 */
package com.zalrador.library.http;

import org.apache.http.Header;

public interface IHttpCallBack {
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
