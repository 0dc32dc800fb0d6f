/*
 * Read-only serializable product comment with userIcon, userName, time, grade, centent,
 * replyContent and icon strings. With no setters or constructor, its fields stay null unless
 * deserialization or reflection fills them.
 */
package com.zalrador.market.model;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {

    private String userIcon;
    private String userName;
    private String time;
    private String grade;
    private String centent;
    private String replyContent;
    private String icon;

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getGrade() {
        return grade;
    }

    public String getCentent() {
        return centent;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getIcon() {
        return icon;
    }
}
