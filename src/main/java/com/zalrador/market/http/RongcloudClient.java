/*
 * Shared client whose single request wraps the callback in a RongCloudModel and fetches GET_TOKEN
 * with the stored Context and data. init replaces the shared instance on every call, while
 * getInstance builds a context-free instance only when none exists.
 */
package com.zalrador.market.http;

import android.content.Context;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.market.model.RongCloudModel;

import java.util.Map;

public class RongcloudClient {
    private static RongcloudClient instance = null;
    private Context context;

    public RongcloudClient(Context context) {
        this.context = context;

    }

    public RongcloudClient() {
    }

    public static void init(Context context) {
        instance = new RongcloudClient(context);
    }


    public static RongcloudClient getInstance() {

        if (instance == null)
            instance = new RongcloudClient();
        return instance;
    }


    public void getRongclodToken(IHttpCallBack callback, Map<String,String> data){

        RongCloudModel rongClondModel = new RongCloudModel(callback);
        rongClondModel.fetch(RongCloudModel.GET_TOKEN,context,data);
    }

}
