/*
 * Renders rows from several list adapters under Robolectric and checks the text, visibility and
 * background fill of their views. Beans are built with Gson from single-quoted JSON, which its
 * lenient reader accepts, and each row is inflated through getView into a throwaway FrameLayout
 * parent. The supervision-matters case also puts its adapter in a measured ListView to show that
 * rows are rebound correctly as positions scroll. The file-centre case shows the adapters taking
 * their colours and icons from a ConfigsInfoList cached under a fixed key.
 */
package com.veltarex.artemis04.ui._home;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._home.HomeMenuListBean;
import com.veltarex.artemis04.dr._home.SupervisionMattersCommentListBean;
import com.veltarex.artemis04.dr._home.SupervisionMattersListBean;
import com.veltarex.artemis04.dr._message.SupervisionMattersHistoryListBean;
import com.veltarex.service.dr._commonfunction.AQWHAdapter;
import com.veltarex.service.dr._commonfunction.FLFGAdapter;
import com.veltarex.service.dr._commonfunction.FileCenterBeanList;
import com.veltarex.service.dr._commonfunction.WJZXAdapter;
import com.veltarex.service.dr._commonfunction.XXZXAdapter;
import com.veltarex.service.dr._html5.ConfigsInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.cache.CacheManager;

/** The list rows of the home and file-centre lists, each rendering its beans. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Serves only as the parent passed to getView so rows inflate with layout params; it is never
     * measured or laid out.
     */
    private final ViewGroup parent = new FrameLayout(context);

    /**
     * Gson parses into an array type, and Arrays.asList then wraps it as a fixed-size list.
     */
    private static <T> List<T> beans(String json, Class<T[]> type) {
        return Arrays.asList(new Gson().fromJson(json, type));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Expects the view's background to be a GradientDrawable and reads the default colour of its
     * solid fill.
     */
    private static int fill(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void commentsWithReplies() {
        final int[] replied = {-1};
        // The listener stores the position of the row whose reply icon was clicked; -1 means no
        // click yet.
        CommentAdapter adapter = new CommentAdapter(context, (v, position) -> replied[0] = position, true);
        adapter.setDatas(beans("[{'creater':{'depaterment':'工程部','post':'项目经理','uname':'张三'},'createtime':'2024-06-01',"
                + "'content':'请尽快验收','reply':[{'creater':{'uname':'李四'},'createtime':'2024-06-02','content':'收到'}]},"
                + "{'creater':{'uname':'王五'},'createtime':'2024-06-03','content':'已完成'}]", SupervisionMattersCommentListBean.DataBean[].class));
        View first = adapter.getView(0, null, parent);
        // The name line joins department, post and user name with no separator.
        assertEquals("工程部项目经理张三", text(first, R.id.tv_name));
        assertEquals("2024-06-01", text(first, R.id.tv_time));
        // A comment with replies shows them in a nested ListView, and reply rows hide their own
        // reply icon.
        assertEquals(View.VISIBLE, visibility(first, R.id.child_lv));
        ListAdapter replies = ((ListView) first.findViewById(R.id.child_lv)).getAdapter();
        View reply = replies.getView(0, null, parent);
        assertEquals("李四", text(reply, R.id.tv_name));
        assertEquals(View.GONE, visibility(reply, R.id.tv_to_reply_font_icon));

        // The second comment has no reply array, so its nested list is GONE.
        View last = adapter.getView(1, null, parent);
        assertEquals(View.GONE, visibility(last, R.id.child_lv));
        last.findViewById(R.id.tv_to_reply_font_icon).performClick();
        // The click passes the row's position, 1, to the listener.
        assertEquals(1, replied[0]);
    }

    @Test
    public void historyAndMenuRows() {
        HistoryAdapter history = new HistoryAdapter(context);
        history.setDatas(beans("[{'content':'提交<br>已审核','createuser':'张三','createtime':'2024-05-20 08:30:00'}]",
                SupervisionMattersHistoryListBean.HistoryBean[].class));
        View row = history.getView(0, null, parent);
        // A <br> in the content becomes a line break, and the timestamp is cut down to its date
        // part.
        assertEquals("提交\n已审核", text(row, R.id.tv_history_content));
        assertEquals("张三", text(row, R.id.tv_history_createuser));
        assertEquals("2024-05-20", text(row, R.id.tv_history_createtime));

        HomeMenuListBean.MenuBean menu = new HomeMenuListBean.MenuBean();
        // fontIcon and tintColor hold resource ids: the cell shows the icon string and fills its
        // background with the resolved colour.
        menu.fontIcon = R.string.fa_cubes;
        menu.tintColor = R.color.c_theme;
        menu.name = "督办事项";
        HomeMenuAdapter menus = new HomeMenuAdapter(context);
        menus.setDatas(Arrays.asList(menu));
        View cell = menus.getView(0, null, parent);
        assertEquals(context.getString(R.string.fa_cubes), text(cell, R.id.tv_menu_fonticon));
        assertEquals(Color.parseColor("#3598DC"), fill(cell.findViewById(R.id.tv_menu_fonticon)));
        assertEquals("督办事项", text(cell, R.id.tv_menu));
    }

    @Test
    public void supervisionMattersRecycleInAListView() {
        SupervisionMattersAdapter adapter = new SupervisionMattersAdapter(context);
        adapter.setDatas(beans("[{'opers':{'del':true,'edit':true,'close':true},'typecode':'company','status':'overtime',"
                + "'title':'t0','createtime':'2024-06-01','daysremaining':-2,'progress':80},"
                + "{'opers':{},'typecode':'department','status':'new','title':'t1','createtime':'2024-06-02','daysremaining':5,'progress':0},"
                + "{'opers':{'del':true},'typecode':'company','status':'warning','title':'t2','daysremaining':1,'progress':50},"
                + "{'opers':{'edit':true},'typecode':'company','status':'completed','title':'t3','daysremaining':0,'progress':100},"
                + "{'opers':{'del':true,'edit':true},'typecode':'department','status':'excuting','title':'t4','daysremaining':9,'progress':10}]",
                SupervisionMattersListBean.DataBean[].class));
        // Each of the five beans yields a different view type, so the ListView below only ever
        // reuses a row for a position of the same type.
        assertEquals(Arrays.asList(1, 8, 6, 5, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        View row = adapter.getView(0, null, parent);
        assertEquals(context.getString(R.string.fa_cubes), text(row, R.id.tv_sup_matter_icon));
        // Negative remaining days are shown with their sign.
        assertEquals("-2", text(row, R.id.tv_sup_matter_remaining_days));
        assertEquals(Color.parseColor("#E7505A"), fill(row.findViewById(R.id.tv_sup_matter_remaining_days)));
        assertEquals("80%", text(row, R.id.tv_sup_matter_progress));

        // Selecting each position and laying out again at a fixed 480x120 forces the list to bind
        // that position into a child view, often a reused one.
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        for (int position = 0; position < adapter.getCount(); position++) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 120);
            // Converts the adapter position into a child index relative to the first visible row.
            View shown = list.getChildAt(position - list.getFirstVisiblePosition());
            assertEquals("t" + position, text(shown, R.id.tv_sup_matter_title));
            // Only the final row, position 4, shows the long bottom line.
            assertEquals(position == 4 ? View.VISIBLE : View.GONE, visibility(shown, R.id.tv_bottom_line_long));
        }
        // After the loop the last child is row 4, a department item, whose icon differs from that
        // of the company item in row 0.
        assertEquals(context.getString(R.string.fa_cube), text(list.getChildAt(list.getChildCount() - 1), R.id.tv_sup_matter_icon));
    }

    @Test
    public void fileCentreRowsFromTheWorkConfiguration() {
        // No work configuration yet: gray, no icon; an empty name falls back to the title (FLFG shows names only).
        for (BaseListAdapter<FileCenterBeanList.Data> adapter : Arrays.asList(new AQWHAdapter(context),
                new FLFGAdapter(context), new WJZXAdapter(context), new XXZXAdapter(context))) {
            // The same single bean goes through all four adapters.
            adapter.setDatas(beans("[{'content':{'name':'','title':'安全生产月'}}]", FileCenterBeanList.Data[].class));
            View row = adapter.getView(0, null, parent);
            assertEquals(Color.GRAY, fill(row.findViewById(R.id.tv_file_icon)));
            assertEquals(adapter instanceof FLFGAdapter ? "" : "安全生产月", text(row, R.id.tv_file_title));
        }
        // The configuration is cached before fresh adapters are created below; each adapter's icon
        // and fill are then expected to match its functionid entry.
        CacheManager.getInstance(context).put("ConfigsInfoList", new Gson().fromJson("{'list':["
                + "{'functionid':'AQWH','color':'#E08E0B','icon':'fa-shield'},{'functionid':'FLFG','color':'#8E44AD','icon':'fa-balance-scale'},"
                + "{'functionid':'WJZX','color':'#2AA9B5','icon':'fa-file-text'},{'functionid':'XXZX','color':'#3598DC','icon':'fa-envelope'}]}",
                ConfigsInfoList.class));
        List<BaseListAdapter<FileCenterBeanList.Data>> adapters = Arrays.asList(new AQWHAdapter(context),
                new FLFGAdapter(context), new WJZXAdapter(context), new XXZXAdapter(context));
        // Indexes line up with the adapters list: AQWH, FLFG, WJZX and XXZX.
        int[] icons = {R.string.fa_shield, R.string.fa_balance_scale, R.string.fa_file_text, R.string.fa_envelope};
        String[] colors = {"#E08E0B", "#8E44AD", "#2AA9B5", "#3598DC"};
        for (int i = 0; i < 4; i++) {
            BaseListAdapter<FileCenterBeanList.Data> adapter = adapters.get(i);
            // The first bean has a publish time and the second has none.
            adapter.setDatas(beans("[{'publishtime':'2024-06-01','content':{'name':'端午节放假安排','bzdw':'综合办公室'}},"
                    + "{'content':{'name':'月度安全检查通报','bzdw':'安全部'}}]", FileCenterBeanList.Data[].class));
            View first = adapter.getView(0, null, parent);
            assertEquals(context.getString(icons[i]), text(first, R.id.tv_file_icon));
            assertEquals(Color.parseColor(colors[i]), fill(first.findViewById(R.id.tv_file_icon)));
            assertEquals("端午节放假安排", text(first, R.id.tv_file_title));
            assertEquals("2024-06-01", text(first, R.id.tv_file_bzsj));
            // Non-final rows show the short divider and the final row the long one; a missing
            // publish time hides the date view.
            assertEquals(View.VISIBLE, visibility(first, R.id.tv_bottom_line_short));
            View last = adapter.getView(1, null, parent);
            assertEquals(View.GONE, visibility(last, R.id.tv_file_bzsj));
            assertEquals(View.VISIBLE, visibility(last, R.id.tv_bottom_line_long));
        }
    }
}
