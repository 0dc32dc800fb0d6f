/*
 * Carries one community post as public fields; commentImg holds strings, commentContent holds
 * Comment objects, and even praise is kept as a string.
 */
package com.zalrador.market.model;

import java.io.Serializable;
import java.util.List;

public class Community implements Serializable {

    public String userName;
    public String title;
    public String time;
    public String icon;
    public String centent;
    public List<String> commentImg;
    public List<Comment> commentContent;
    public String id;
    public String praise;
    public String praise_status;
    public String comment;
}
