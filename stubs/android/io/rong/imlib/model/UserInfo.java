// Stand-in for the RongCloud IM SDK, which is not served: the name and portrait the app's
// UserInfoProvider gives for a user id. Only the name is kept: the chat screen reads it, nothing
// reads the id or the portrait.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
