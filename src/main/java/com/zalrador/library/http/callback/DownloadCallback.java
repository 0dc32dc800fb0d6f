/*
 * Reports download progress, then either success or an error message.
 */
package com.zalrador.library.http.callback;

/**
 * 用于实现文件下载进度的回调
 */
public interface DownloadCallback {

	public void onProgress(int progress);

	public void onSuccess();

	public void onError(String errMsg);
}
