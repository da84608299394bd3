package g.api.tools.ghttp;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A form POST whose fields come from getParams.
 */
public class RequestForm extends StringRequest {

    public RequestForm(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Whether Volley may answer this request from its cache.
     */
    public void setFlag(boolean cache) {
        setShouldCache(cache);
    }
}
