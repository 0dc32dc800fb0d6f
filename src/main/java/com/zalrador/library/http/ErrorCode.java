/*
 * Pairs an int code with a message; toString joins them, so 5 and "busy" print as "5:busy".
 */
package com.zalrador.library.http;

/**
 请求错误码
 */
public class ErrorCode {
	private int code;
	private String message;

	public ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + ":" + message;
	}
}
