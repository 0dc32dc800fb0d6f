/*
 * Carries one user's profile as public string fields with no methods; userId and username are
 * separate fields.
 */
package com.zalrador.market.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

    public String userId;
    public String type;
    public String qq;
    public String icon;
    public String centent;
    public String nickname;
    public String sex;
    public String username;
    public String sign;
}
