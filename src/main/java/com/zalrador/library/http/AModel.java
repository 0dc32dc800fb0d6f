/*
 * Base class for one HTTP request. Each instance gets its own AsyncHttpClient with a 10-second
 * timeout, and a response handler that passes success and failure on to the IHttpCallBack.
 * Subclasses supply defineHeaders, which the constructors run before init, and fetch, which sends
 * the request with that client and handler.
 */
package com.zalrador.library.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public abstract class AModel {
	private IHttpCallBack callBack;
	private AsyncHttpResponseHandler asyncHttpResponseHandler;

	// One client per model, that is per request: a client's HttpContext is shared by all its
	// requests and is not thread-safe, so two requests at once on one client could fail.
	public AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	public String url = "";

	public AModel() {
		// Because this is called from the superclass constructor, any subclass fields set by
		// initializers still hold their default values here.
		defineHeaders();
		init();
	}

	public AModel(IHttpCallBack callBack) {
		this.callBack = callBack;
		defineHeaders();
		init();
	}

	private void init() {
		// The timeout is in milliseconds, so 10000 is 10 seconds.
		asyncHttpClient.setTimeout(10000);  // 设置超时时间为10秒
		asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The callBack field is read only when a response arrives, so a callback given
				// later through setCallBack still receives it.
				callBack.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callBack.onFailure(statusCode, headers, responseBody, error);
			}
        };
	}

	public abstract void fetch(int method, Context context, Map<String, String> params);

	public abstract void defineHeaders();

    public IHttpCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IHttpCallBack callBack) {
		this.callBack = callBack;
	}

	public AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
		return asyncHttpResponseHandler;
	}

	/**
	 * A replacement handler bypasses the forwarding to callBack that init sets up.
	 */
	public void setAsyncHttpResponseHandler(AsyncHttpResponseHandler asyncHttpResponseHandler) {
		this.asyncHttpResponseHandler = asyncHttpResponseHandler;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
