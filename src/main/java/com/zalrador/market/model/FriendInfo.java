/*
 * Serializable friend whose id, name, nickname and icon are public fields; icon has no getter, and
 * the private fristLetter is the only value with a setter.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 好友
 */
public class FriendInfo implements Serializable {

    public String id;
    public String name;
    public String nickname;
    public String icon;
    // 昵称的拼音首字母，客户端分组用
    private String fristLetter;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFristLetter() {
        return fristLetter;
    }

    public void setFristLetter(String fristLetter) {
        this.fristLetter = fristLetter;
    }
}
