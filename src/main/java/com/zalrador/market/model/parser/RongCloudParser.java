/*
 * Turns the server's reply to a RongCloudModel.GET_TOKEN request into a map and passes it to the
 * caller's callback, through one lazily created shared instance. getRetCode handles only that id
 * and returns null in every case; convertJSON2Map always returns null.
 */
package com.zalrador.market.model.parser;

import com.zalrador.library.http.IHttpResponseHandler;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.library.http.callback.OperationError;
import com.zalrador.market.model.RongCloudModel;
import com.zalrador.market.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RongCloudParser implements IHttpResponseHandler {
	public static RongCloudParser instance = null;
	

	@Override
	public Map<String, Object> convertJSON2Map(int id, String jsonString) {
		return null;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RongCloudParser getInstance() {
		if (instance == null)
			instance = new RongCloudParser();
		return instance;
	}

	@Override
	public String getRetCode(int id, String response,
			OperationCallback<DataResult> callback) {
		switch (id) {
		case RongCloudModel.GET_TOKEN:
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Starts as an empty map, so a reply that does not parse still reaches the callback,
			// just with no entries.
			Map<String, Object> ret = new HashMap<String, Object>();
			if (jsonObject != null) {
				try {
					ret = JsonUtil.toMap(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (callback != null) {
				DataResult<Map<String, Object>> dataResult = new DataResult();
				dataResult.setData(ret);
				dataResult.setError(OperationError.SUCCESS);
				callback.onResult(dataResult);
			}
			break;
		}
		return null;
	}


	private static final int SUCCESS_RET_CODE =200;
}
