/*
 * Holds the saved login: user and chat tokens, a refresh token, profile fields, and the save time
 * and token lifetime. It is Serializable so it can be written as one object.
 */
package com.veltarex.service.dr._member;

import java.io.Serializable;

public class LoginResultBean implements Serializable {

    public String utoken;
    public String reftoken;
    public String schat_token;
    public String uid;
    public String uname;
    public String unickname;
    public String phone;
    public String email;
    public String header;
    public String ucode;
    /** "0" 女, "1" 男 */
    public String sex;
    public String thirdPlatformName;
    /** ms, set when saved */
    public long timelogin;
    /** token lifetime in seconds */
    public long timelife;
}
