// Stand-in for the RongCloud IM SDK (IMKit), which is not served: the entry point over the
// on-device RongIMClient stand-in. startPrivateChat opens the small chat screen ChatActivity; the
// UserInfoProvider gives it the names it shows.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;

    private RongIM() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM();
        }
    }

    /** Null until init has run. */
    public static RongIM getInstance() {
        return instance;
    }

    /** See RongIMClient.connect: calls back at once. */
    public static RongIMClient connect(String token, RongIMClient.ResultCallback<String> callback) {
        return RongIMClient.connect(token, callback);
    }

    /** Names are asked of the provider each time; isCacheUserInfo is ignored. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    /** The name the provider gives for userId, or null. */
    static String getUserName(String userId) {
        UserInfo userInfo = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        return userInfo == null ? null : userInfo.getName();
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(ChatActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
