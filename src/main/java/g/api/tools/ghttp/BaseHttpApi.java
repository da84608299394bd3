package g.api.tools.ghttp;

import android.text.TextUtils;

/**
 * Base of the HTTP API classes: the outside (public) server URL, or the inside one when no
 * outside URL is set.
 */
public abstract class BaseHttpApi {

    protected abstract String onSetOutSideHttpUrl();

    protected abstract String onSetInSideHttpUrl();

    public String getNowUseHttpUrl() {
        String url = onSetOutSideHttpUrl();
        return TextUtils.isEmpty(url) ? onSetInSideHttpUrl() : url;
    }
}
