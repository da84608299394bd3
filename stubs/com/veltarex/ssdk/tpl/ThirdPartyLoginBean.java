/* Stand-in for the sign-in SDK's account bean (WeChat/QQ/Weibo sign-in is not served): the platform account signed in. */
package com.veltarex.ssdk.tpl;

import java.io.Serializable;

public class ThirdPartyLoginBean implements Serializable {

    public String userId;
    public String platformType;
    public String token;
    public String platformName;
}
