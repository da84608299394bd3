/*
 * Drives the news list, the old news detail screen and the schedule entry dialog against the local
 * API server, which is started before each test and stopped after it. News screens are hosted in
 * FragmentShellActivity, with the fragment class name and its arguments passed as intent extras.
 * The schedule dialog is shown in a bare FragmentActivity. Tests wait with TestSupport.idleUntil
 * for asynchronous replies, then check views, toasts and the server's request log.
 */
package com.veltarex.artemis04.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._news.NewsBeanList;
import com.veltarex.artemis04.ui._home.UpdateScheuleFragment;
import com.veltarex.artemis04.ui.news.NewsDetailFragmentOld;
import com.veltarex.photo.PhotoAlbumData;
import com.veltarex.photo.PhotoData;
import com.veltarex.service.dr._commonfunction.UPCommonFunction;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import g.api.app.FragmentShellActivity;
import g.api.tools.ghttp.JsonWrappers;

@RunWith(RobolectricTestRunner.class)
public class NewsScheduleJobsTest {

    /**
     * A fresh server for each test; its log() lets tests count which endpoints were called.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Returns only once the title view has text, that is, once the detail reply has been bound to
     * the views.
     */
    private Activity openNews(String newsid) throws Exception {
        Bundle args = new Bundle();
        args.putString("newsid", newsid);
        // fragname names the fragment class for the shell to host, and fragargs carries its
        // arguments, here the newsid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentShellActivity.class)
                .putExtra("fragname", NewsDetailFragmentOld.class.getName()).putExtra("fragargs", args);
        final Activity activity = Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_news_title)).length() > 0);
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListAndDetail() throws Exception {
        // A one-element array lets the anonymous callback hand its result out; the test then idles
        // until the slot is non-null.
        final NewsBeanList[] list = new NewsBeanList[1];
        UPCommonFunction.getInstance().getStoreNewsList(RuntimeEnvironment.getApplication(), new JsonWrappers.SafeJsonObject(),
                new GsonCallBack<NewsBeanList>(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void onDoSuccess(NewsBeanList data) {
                        list[0] = data;
                    }
                });
        TestSupport.idleUntil(() -> list[0] != null);
        // The server's list holds three items, and the first has id n1, which is opened next.
        assertEquals(3, list[0].result.size());
        assertEquals("n1", list[0].result.get(0).newsid);

        Activity a = openNews("n1");
        assertEquals("新闻详情", text(a, R.id.tv_top_title));
        assertEquals("项目部开展安全生产月活动", text(a, R.id.tv_news_title));
        assertEquals("宣传部", text(a, R.id.tv_news_author));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_news_author).getVisibility());
        assertEquals("2024-06-03", text(a, R.id.tv_news_date));
        // The article body is loaded into the WebView through loadDataWithBaseURL, so the shadow's
        // last data is the HTML that was built, wrapping styles included.
        String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("body {font-size:15px;}") && html.contains("<p style=\"font: 18px;\">"));
        // The back arrow finishes the hosting activity.
        a.findViewById(R.id.iv_top_back).performClick();
        assertTrue(a.isFinishing());

        // For n2 the author view is removed from the layout altogether (GONE), not merely left
        // blank.
        assertEquals(View.GONE, openNews("n2").findViewById(R.id.tv_news_author).getVisibility());

        Bundle args = new Bundle();
        args.putString("newsid", "n3");
        // Clears earlier toasts so that the final null check sees only what the n3 run produces.
        ShadowToast.reset();
        TestSupport.idleUntilRepliesDelivered(() -> {
            synchronized (api) { // the server answers once the screen is gone, and the detail then shows nothing
                Robolectric.buildActivity(FragmentShellActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentShellActivity.class)
                        .putExtra("fragname", NewsDetailFragmentOld.class.getName()).putExtra("fragargs", args)).setup().pause().stop().destroy();
            }
        });
        // No toast means the reply that arrived after the screen was destroyed was dropped without
        // reporting anything.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts calls to the submit listener. JUnit creates a new instance for each test method, so
     * the count starts at zero in every test.
     */
    private int submitted;

    /**
     * Shows the dialog with superviseid sv1; idling the looper commits the show transaction so
     * that getView() is non-null when the fragment is returned.
     */
    private UpdateScheuleFragment openSchedule() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateScheuleFragment f = new UpdateScheuleFragment();
        Bundle args = new Bundle();
        args.putString("superviseid", "sv1");
        f.setArguments(args);
        f.setOnSubmitListener(() -> submitted++);
        f.show(host.getSupportFragmentManager(), "schedule");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return f;
    }

    /**
     * Prefix match, so a logged line may carry more text after the endpoint, such as the "-> 1"
     * result suffix used below.
     */
    private static long count(List<String> log, String line) {
        return log.stream().filter(l -> l.startsWith(line)).count();
    }

    @Test
    public void scheduleEntryWithoutPhotos() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication(), "zhangsan");
        final UpdateScheuleFragment f = openSchedule();
        View v = f.getView();
        // With an empty title, submit only shows a prompt toast and sends no add request.
        v.findViewById(R.id.tv_schedule_submit).performClick();
        assertEquals("请填写标题~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(api.log(), "supervise/execute/add"));

        ((EditText) v.findViewById(R.id.et_schedule_title)).setText("基础开挖完成");
        v.findViewById(R.id.tv_schedule_submit).performClick();
        // Success means the listener has fired exactly once and the dialog has removed itself.
        TestSupport.idleUntil(() -> submitted == 1 && !f.isAdded());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduleEntryUploadsEachPhoto() throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication(), "zhangsan");
        final UpdateScheuleFragment f = openSchedule();
        List<PhotoData> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each picked photo is a real three-byte file in the cache directory, so an upload has
            // content to send.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            photos.add(new PhotoData(file.getPath(), 2102, 3, true));
        }
        // Delivers the picked photos as if returned by the picker, using the same request code
        // that the PhotoData entries carry.
        f.onActivityResult(2102, Activity.RESULT_OK,
                new Intent().putExtra("PHOTO_SELECT_DATAS_STR", new PhotoAlbumData(photos)));
        ((EditText) f.getView().findViewById(R.id.et_schedule_title)).setText("基础开挖完成");
        f.getView().findViewById(R.id.tv_schedule_submit).performClick();
        // Two photos mean two file uploads logged with result 1, and the dialog must have closed
        // as well.
        TestSupport.idleUntil(() -> count(api.log(), "store/file/add -> 1") == 2 && !f.isAdded());
        // An extra idle drains anything the dismissal posted before the final checks run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, submitted);
        assertNull(f.getDialog());
        assertFalse(f.isAdded());
    }
}
