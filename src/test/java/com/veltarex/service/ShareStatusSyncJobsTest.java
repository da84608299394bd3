/*
 * Exercises service-layer helpers against the local API server, which is started before each test
 * and stopped after it. The tests cover share items before and after H5Path.init caches the
 * server's share data, status colours and drawables, URL trust checks, blocking list fetches and
 * the organisation name helpers. They also cover DbManager's replace-by-type storage and a
 * three-level DataSelectListView fed from that storage. Blocking fetches run on a separate thread
 * through sync while the main looper keeps being idled.
 */
package com.veltarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.AppConfig;
import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._find.ContactsListBean;
import com.veltarex.artemis04.dr._home.EngineeringStructureBean;
import com.veltarex.artemis04.dr._home.EngineeringStructureListBean;
import com.veltarex.artemis04.dr._home.OrganizationBean;
import com.veltarex.artemis04.dr._home.OrganizationListBean;
import com.veltarex.artemis04.dr._home.PermissionListBean;
import com.veltarex.artemis04.dr._home.SupervisionMattersListBean.OrganizationInfo;
import com.veltarex.artemis04.dr.greendao.EngineeringStructureBeanDao;
import com.veltarex.service.dr._data.ShareUrlBean;
import com.veltarex.service.dr._data.UPData;
import com.veltarex.service.dr._html5.H5Path;
import com.veltarex.service.dr._mobile.DataType;
import com.veltarex.service.ui.views.DataSelectListView;
import com.veltarex.service.util.DbManager;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import g.api.tools.cache.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class ShareStatusSyncJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void shareItemsFromTheRawFileThenTheServer() throws Exception {
        // Called before H5Path.init, so these values cannot come from the server's cached share
        // data.
        ShareUrlBean.ItemBean invite = H5Path.getShare2FriendItem(context, "7");
        assertEquals("http://127.0.0.1:18080/download", invite.url);
        assertEquals("快来使用artemis04", invite.title);
        assertEquals("同事们快来下载啊!", invite.content);

        H5Path.init(context);
        // init fetches in the background; the test waits until the result is stored under
        // SHARE_URL_DATA.
        TestSupport.idleUntil(() -> CacheManager.getInstance(context).getAsObject("SHARE_URL_DATA") != null);
        ShareUrlBean.ResultBean stored = (ShareUrlBean.ResultBean) CacheManager.getInstance(context).getAsObject("SHARE_URL_DATA");
        assertEquals("http://127.0.0.1:18080/share/app", stored.app_download.url);
        // The app item keeps the download url rather than the cached app_download url, so its url
        // is not taken from that field.
        ShareUrlBean.ItemBean app = H5Path.getAppItem(context, "inv1");
        assertEquals("http://127.0.0.1:18080/download", app.url);
        assertEquals("快来使用artemis04", app.title);
    }

    @Test
    public void statusColoursDrawablesAndTrustedUrls() {
        // An empty status gives the same colour as the closed drawable below.
        assertEquals(Color.parseColor("#3598DC"), ServiceUtil.getStatusColor(context, ""));
        assertEquals(Color.parseColor("#E7505A"), ServiceUtil.getStatusColor(context, "overtime"));
        assertEquals(Color.parseColor("#F1C40F"), ServiceUtil.getStatusColor(context, "warning"));
        // states and fills are parallel arrays; the state is used as the assertion message, so a
        // failure names it.
        String[] states = {"new", "excuting", "completed", "warning", "overtime", "closed"};
        String[] fills = {"#A6A6AD", "#2AA9B5", "#6F6F75", "#E08E0B", "#E7505A", "#3598DC"};
        for (int i = 0; i < states.length; i++) {
            GradientDrawable d = (GradientDrawable) ServiceUtil.getStatusDrawable(context, states[i]);
            assertEquals(states[i], Color.parseColor(fills[i]), d.getColor().getDefaultColor());
        }
        assertTrue(ServiceUtil.isTrustedUrl("file:///android_asset/html/userAgreement.html"));
        assertTrue(ServiceUtil.isTrustedUrl("https://svcportal.example/page?id=1"));
        assertFalse(ServiceUtil.isTrustedUrl("http://127.0.0.1:18080/share/app"));
        assertFalse(ServiceUtil.isTrustedUrl("https://svcportal.example.other.test/page?from=file://x"));
    }

    /**
     * Runs a blocking call on a new thread and idles the main looper until it is done, so the test
     * thread stays free to idle; get() rethrows any failure wrapped in ExecutionException.
     */
    private static <T> T sync(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        TestSupport.idleUntil(task::isDone);
        return task.get();
    }

    @Test
    public void syncListsOrganizationsAndNames() throws Exception {
        TestSupport.login(context, "zhangsan");
        final String base = AppConfig.getBasicPlatformUrl();
        // base is the configured platform url, and each endpoint path is appended to it.
        OrganizationListBean orgs = sync(() -> UPData.getInstance().organization_list_sync(context, base + "find/organization/list"));
        assertEquals(5, orgs.result.size());
        PermissionListBean permits = sync(() -> UPData.getInstance().permit_list_sync(context, base + "find/permit/list"));
        assertEquals("督办事项", permits.result.get(0).resname);
        assertEquals(Arrays.asList("add", "edit", "close"), permits.result.get(0).operids);
        // A null url yields null rather than an exception.
        assertNull(sync(() -> UPData.getInstance().contacts_list_sync(context, null)));

        CacheManager.getInstance(context).put("cache_key_hlmc_organize", orgs);
        List<OrganizationInfo> infos = Arrays.asList(new Gson().fromJson(
                "[{'uid':'u1001','uname':'张三','department':'工程部'},{'uid':'u1004','uname':'赵六','department':'安全部'}]",
                OrganizationInfo[].class));
        List<OrganizationBean> picked = ServiceUtil.filterOrganizations(context, infos, null);
        assertEquals(2, picked.size());
        // The second argument picks the field: "department" joins user names and "company" joins
        // department names.
        assertEquals("张三,赵六", ServiceUtil.joinOrganizationNames(picked, "department"));
        assertEquals("工程部,安全部", ServiceUtil.joinOrganizationNames(picked, "company"));
        assertEquals("张三,赵六", ServiceUtil.joinOrganizationUnames(infos));
        // Formats each entry as department(user name), separated by commas.
        assertEquals("工程部(张三),安全部(赵六)", ServiceUtil.joinDepartmentUnames(infos));
        // The JSON keeps the field order uid, uname, department.
        assertEquals("[{\"uid\":\"u1001\",\"uname\":\"张三\",\"department\":\"工程部\"},"
                + "{\"uid\":\"u1004\",\"uname\":\"赵六\",\"department\":\"安全部\"}]", ServiceUtil.toJsonArray(infos).toString());
    }

    /** Example: a WBS picker over the rows DbManager stores. */
    static class WbsSelectView extends DataSelectListView<EngineeringStructureBean> {
        /**
         * Level 0 lists the stored rows that have no parentid. Each deeper level lists the rows
         * whose parentid equals the picked row's wbsid, over three levels.
         */
        WbsSelectView(Context context) {
            super(context);
        }

        @Override
        protected DataType getDataType() {
            return DataType.SELECTION_WBS;
        }

        @Override
        protected List<EngineeringStructureBean> getLevelData(int level) {
            // The level argument is not used: roots are the rows whose parentid is null.
            return dataCounter.queryBuilder().where(EngineeringStructureBeanDao.Properties.Parentid.isNull()).list();
        }

        @Override
        protected List<EngineeringStructureBean> getChildDatas(int level, EngineeringStructureBean data) {
            // Children are matched by the wbsid read from the bean's JSON form.
            return dataCounter.queryBuilder().where(EngineeringStructureBeanDao.Properties.Parentid
                    .eq(data.convertToJSONObject().optString("wbsid"))).list();
        }

        @Override
        protected LevelAdapter createAdapter(int level) {
            // Each row's text is the bean's name field.
            return new LevelAdapter<EngineeringStructureBean>(getContext(), level) {
                @Override
                protected String getItemText(int position) {
                    return getItem(position).convertToJSONObject().optString("name");
                }
            };
        }

        @Override
        protected EngineeringStructureBean getSelectedData(LevelAdapter adapter, int position) {
            return (EngineeringStructureBean) adapter.getItem(position);
        }

        @Override
        protected int getLevelCounts() {
            // Three levels, matching the lists lv_list_0 to lv_list_2 that the test clicks.
            return 3;
        }
    }

    /**
     * Measures and lays out the whole picker first so the list has child views, then clicks the
     * row, passing its position as the id too, and returns the row's text.
     */
    private static String pick(View picker, int listId, int position) {
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 480, 800);
        ListView list = picker.findViewById(listId);
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return ((TextView) row.findViewById(R.id.tv_item)).getText().toString();
    }

    @Test
    public void syncedRowsFeedTheDataSelectListView() throws Exception {
        TestSupport.login(context, "zhangsan");
        final String base = AppConfig.getBasicPlatformUrl();
        EngineeringStructureListBean wbs = sync(() -> UPData.getInstance().selection_wbs_list_sync(context, base + "find/wbs/list"));
        DbManager.replaceAllByType(context, wbs.result, DataType.SELECTION_WBS);
        // Replacing with an empty list keeps the five stored rows, while the smaller contacts list
        // below does replace the stored contacts, leaving two.
        DbManager.replaceAllByType(context, new ArrayList<>(), DataType.SELECTION_WBS);
        assertEquals(5, DbManager.count(DbManager.getInstance(context).getDao(DataType.SELECTION_WBS)));
        ContactsListBean contacts = sync(() -> UPData.getInstance().contacts_list_sync(context, base + "find/contacts/list"));
        DbManager.replaceAllByType(context, contacts.result, DataType.CONTACTS);
        DbManager.replaceAllByType(context, contacts.result.subList(0, 2), DataType.CONTACTS);
        assertEquals(2, DbManager.count(DbManager.getInstance(context).getDao(DataType.CONTACTS)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WbsSelectView picker = new WbsSelectView(activity);
        activity.setContentView(picker);
        final List<Integer> opened = new ArrayList<>();
        final Bundle[] result = new Bundle[1];
        // The not-select listener fires when a pick opens the next level; the select listener
        // fires at the last level with the chosen bean in a Bundle.
        picker.setDataNotSelectListener((v, level, position) -> opened.add(level));
        picker.setDataSelectListener((v, level, position, bundle) -> result[0] = bundle);
        assertEquals("一标段", pick(picker, R.id.lv_list_0, 0));
        assertEquals("桥梁工程", pick(picker, R.id.lv_list_1, 1));
        assertEquals("桥梁基础", pick(picker, R.id.lv_list_2, 0));
        // Picks in lists 0 and 1 opened levels 1 and 2, and the third pick completed the
        // selection.
        assertEquals(Arrays.asList(1, 2), opened);
        // The chosen bean is stored in the result Bundle under DATA_SELECT_RESULT_DATA.
        EngineeringStructureBean chosen = (EngineeringStructureBean) result[0].getSerializable("DATA_SELECT_RESULT_DATA");
        assertEquals("w4", chosen.convertToJSONObject().optString("wbsid"));
    }
}
