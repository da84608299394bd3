package g.api.tools.ghttp;

import java.util.UUID;

/**
 * One request: its URL, its params and a tag of its own that keys the events about it.
 */
public class RequestData {

    private final String url;
    private final RequestParams requestParams;
    private final String tag = UUID.randomUUID().toString();

    public RequestData(String url, RequestParams requestParams) {
        this.url = url;
        this.requestParams = requestParams;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public String getTag() {
        return tag;
    }
}
