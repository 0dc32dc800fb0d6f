package com.zalrador.market;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrador.library.utils.MyConfig;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.http.RongcloudClient;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.fragment.ContactsConversationFragment;
import com.zalrador.market.utils.PreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Sets up what the screens expect before any of them runs: the settings from upconfig.xml, the
 * HTTP clients, the image loader and the IM, whose incoming messages are announced with the
 * MSG_COMING_ACTION broadcast.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MyConfig.init(this);
        MarketClient.init(this);
        RongcloudClient.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        // This is registered once per process, after RongIM.init. Every incoming message becomes
        // one broadcast on each channel.
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                Intent intent = new Intent(ContactsConversationFragment.MSG_COMING_ACTION);
                // Kept inside the app: the extras carry the message text.
                intent.setPackage(getPackageName());
                intent.putExtra("message", message);
                intent.putExtra("left", left);
                // The received time goes in as a String, so receivers must read it with
                // getStringExtra.
                intent.putExtra("time", String.valueOf(message.getReceivedTime()));
                // ContactsFragment listens through LocalBroadcastManager, ContactsConversationFragment
                // through the activity, so the action goes out on both channels.
                LocalBroadcastManager.getInstance(MyApplication.this).sendBroadcast(intent);
                sendBroadcast(intent);
                return true;
            }
        });
    }

    /**
     * Connects the IM with the token LoginActivity stored and records in ACache whether it
     * succeeded; ContactsConversationFragment reads that before it lists conversations.
     */
    public void connect() {
        String token = PreferencesUtils.getString(this, Constants.RongCloudToken);
        RongIM.connect(token, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String connectedToken) {
                // Each connect overwrites the flag, so it reflects only the latest attempt.
                ACache.get(MyApplication.this).put(Constants.IM_CONNECTION_STATUS, Boolean.TRUE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ACache.get(MyApplication.this).put(Constants.IM_CONNECTION_STATUS, Boolean.FALSE);
            }
        });
    }
}
