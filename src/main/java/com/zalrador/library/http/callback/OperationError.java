package com.zalrador.library.http.callback;

/**
 公用错误码
 */
public enum OperationError{
	SUCCESS,           // 成功
	FAILURE;           // 失败
}
