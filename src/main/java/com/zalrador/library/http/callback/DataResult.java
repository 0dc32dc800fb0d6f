/*
 * Adds one typed data value, null until setData runs, to OperationResult's error and description.
 */
package com.zalrador.library.http.callback;

/**
 带数据的回调结果
 */
public class DataResult<T> extends OperationResult {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
