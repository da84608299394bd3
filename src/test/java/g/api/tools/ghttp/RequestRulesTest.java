/*
 * Checks request rules that need no server: SafeJsonObject ignores puts that JSONObject rejects,
 * appendParams builds an encoded query string, and RequestParams lets a body replace earlier
 * fields while each header keeps its last value.
 */
package g.api.tools.ghttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import g.api.app.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RequestRulesTest {

    @Test
    public void safeJsonObjectSkipsABadPut() throws Exception {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        // JSONObject rejects NaN and a null name with an exception; here put returns the same
        // object and stores nothing.
        assertSame(json, json.put("nan", Double.NaN));
        assertSame(json, json.put(null, 1));
        // Putting a null value removes the existing "gone" key, so only "ok" is left.
        json.put("ok", true).put("gone", "x").put("gone", (Object) null);
        assertFalse(json.has("nan"));
        assertEquals("{\"ok\":true}", json.toString());
    }

    @Test
    public void appendParamsEncodesValuesInOrder() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // A null or empty map leaves the URL as it is, with no "?".
        assertEquals("http://h/p", HttpClient.appendParams("http://h/p", null));
        assertEquals("http://h/p", HttpClient.appendParams("http://h/p", params));
        params.put("a", "x y");
        params.put("b", "中&=");
        // Trace: "x y" becomes x+y, 中 becomes %E4%B8%AD, & becomes %26 and = becomes %3D, and the
        // LinkedHashMap keeps a before b.
        assertEquals("http://h/p?a=x+y&b=%E4%B8%AD%26%3D", HttpClient.appendParams("http://h/p", params));
    }

    @Test
    public void paramsBodyReplacesFieldsAndHeadersKeepTheLastValue() {
        RequestParams params = new RequestParams();
        // With nothing set, the body is an empty JSON object.
        assertEquals("{}", params.getBody());
        params.addParam("k", "v");
        params.setBody("{\"a\":1}");
        // setBody drops the k field added before it, while fields added afterwards stay.
        params.addParam("k2", "v2");
        assertEquals("{k2=v2}", params.getParams().toString());
        assertEquals("{\"a\":1}", params.getBody());
        params.addHeader("utoken", "1");
        // The second utoken replaces the first instead of adding a second value.
        params.addHeader("utoken", "2");
        assertEquals("{utoken=2}", params.getHeaders().toString());
    }
}
