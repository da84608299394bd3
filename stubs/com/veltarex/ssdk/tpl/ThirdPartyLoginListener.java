/* Stand-in for the sign-in SDK's listener (WeChat/QQ/Weibo sign-in is not served): the sign-in's outcome. */
package com.veltarex.ssdk.tpl;

public interface ThirdPartyLoginListener {

    void onThirdPartyLogin(ThirdPartyLoginBean thirdPartyLoginBean);

    void onThirdPartyCancel();
}
