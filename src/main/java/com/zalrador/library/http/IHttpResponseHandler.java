package com.zalrador.library.http;

import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;

import java.util.Map;

public interface IHttpResponseHandler {
	/**
	 * 标准http返回内容json解析
	 *
	 * @param statusCode
	 * @param responseBody
	 * @return
	 */
	public Map<String, Object> convertJSON2Map(int statusCode, String responseBody);

	/**
	 * 标准http返回内容获取返回结果码，并处理err错误
	 *
	 * @param id
	 * @param response
	 * @param operationCallback
	 * @return
	 */
	public String getRetCode(int id, String response, OperationCallback<DataResult> operationCallback);
}
