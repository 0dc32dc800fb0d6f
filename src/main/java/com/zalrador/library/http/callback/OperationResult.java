/*
 * Holds an outcome's OperationError and its description text, each null until its setter runs.
 */
package com.zalrador.library.http.callback;

/**
 公用回调结果
 */
public class OperationResult {
	private OperationError error;
	private String desc;

	public OperationError getError() {
		return error;
	}

	public void setError(OperationError error) {
		this.error = error;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
