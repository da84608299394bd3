/*
 * Runs a local HttpServer on a free port that records each request's method, utoken header,
 * Content-Type and body into seen, and always answers {"status":"1"}. The tests send JSON and form
 * POSTs through HttpClient. They check callback order (onStart first, then the result once the
 * main looper has been idled by idleUntil), Gson parsing into Reply, failure when the server is
 * gone, and that fetchSync returns the parsed reply or null.
 */
package g.api.tools.ghttp;

import static com.veltarex.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import g.api.app.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class HttpClientTest {

    /**
     * Target type of the JSON reply; its status becomes "1".
     */
    public static class Reply {
        public String status;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's threads, so the list is guarded while the test
            // thread reads it.
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("utoken")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            }
            byte[] reply = "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The URL is built after start, from the port that was actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static RequestParams params() {
        RequestParams params = new RequestParams();
        // Every request carries a utoken header, which the server records.
        params.addHeader("utoken", "t1");
        return params;
    }

    /**
     * Logs each callback as a string in the order it arrives.
     */
    private static class Recorder extends HttpCallBack {
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(String response) { calls.add(response); }
        @Override public void onFailure(String error) { calls.add("failure " + error); }
        @Override public void onLoading(long count, long current, boolean isUploading) { }
    }

    @Test
    public void postsJsonAndTurnsTheReplyIntoItsType() throws Exception {
        RequestParams params = params();
        params.setBody("{\"a\":1}");
        final List<Object> calls = new ArrayList<>();
        new HttpClient(context).sendJsonRequest(new RequestData(url, params), new GRequestCallGsonBack<Reply>(context) {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onSuccess(Reply reply) { calls.add(reply); }
        });
        // onStart has already run when the send returns, while the result only arrives during
        // idling.
        assertEquals(1, calls.size());
        idleUntil(() -> calls.size() == 2);
        assertEquals("start", calls.get(0));
        assertEquals("1", ((Reply) calls.get(1)).status);
        // A seen entry reads method, utoken, Content-Type and body, separated by spaces.
        assertEquals("POST t1 application/json {\"a\":1}", seen.get(0));
    }

    @Test
    public void postsFormFields() throws Exception {
        RequestParams params = params();
        // The value mixes Chinese, a space and an & to test form encoding.
        params.addParam("name", "张 三&");
        Recorder recorder = new Recorder(context);
        new HttpClient(context).sendFormRequest(new RequestData(url, params), recorder);
        idleUntil(() -> recorder.calls.size() == 2);
        assertEquals("[start, {\"status\":\"1\"}]", recorder.calls.toString());
        // Trace: 张 becomes %E5%BC%A0, the space becomes +, 三 becomes %E4%B8%89, the & becomes %26,
        // and an & follows the field.
        assertEquals("POST t1 application/x-www-form-urlencoded; charset=UTF-8 name=%E5%BC%A0+%E4%B8%89%26&",
                seen.get(0));
    }

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        // With the server stopped, the connection fails, and the failure is reported with a null
        // error.
        server.stop(0);
        Recorder recorder = new Recorder(context);
        new HttpClient(context).sendJsonRequest(new RequestData(url, params()), recorder);
        idleUntil(() -> recorder.calls.size() == 2);
        assertEquals("[start, failure null]", recorder.calls.toString());
    }

    @Test
    public void fetchSyncReturnsTheParsedReplyOrNull() throws Exception {
        final HttpClient client = new HttpClient(context);
        // fetchSync blocks, so it runs on a worker thread while the test thread idles the main
        // looper until the future is done.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Reply> ok = worker.submit(() -> client.fetchSync(new RequestData(url, params()), Reply.class));
        idleUntil(ok::isDone);
        assertEquals("1", ok.get().status);
        // After the server stops, the same client returns null instead of throwing.
        server.stop(0);
        Future<Reply> failed = worker.submit(() -> client.fetchSync(new RequestData(url, params()), Reply.class));
        idleUntil(failed::isDone);
        assertNull(failed.get());
        worker.shutdown();
    }
}
