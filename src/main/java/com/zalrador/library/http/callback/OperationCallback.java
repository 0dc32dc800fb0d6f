/*
 * Delivers one result of an OperationResult subtype to the caller.
 */
package com.zalrador.library.http.callback;

/**
 公用回调接口
 */
public interface OperationCallback<T extends OperationResult>{
	public void onResult(T result);
}
