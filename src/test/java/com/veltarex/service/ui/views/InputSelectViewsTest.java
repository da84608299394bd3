/*
 * Robolectric tests of custom input and selection views, each built on a plain Activity. Some
 * views are created from attribute sets to check their styled attributes. Others are driven
 * through their edit text, click listeners and adapters, either attached by show or left detached.
 * The checks cover XEditText's clear icon, MyDetailEditView's counter, MultiInputView's memo
 * choice and input filters, SingleSelectView's backgrounds, the BaseViewItem labels and the
 * selection kept by grid views.
 */
package com.veltarex.service.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannedString;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._home.SupervisionMattersListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Examples of the input and selection views, which have no screen in the project. */
@RunWith(RobolectricTestRunner.class)
public class InputSelectViewsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Puts the view under a LinearLayout set as the content, so it sits in a window where focus
     * changes happen. Returns the same view for chaining.
     */
    private <V extends View> V show(V view) {
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        return view;
    }

    @Test
    public void xEditTextClearIconAndAttributes() {
        // "20px" is raw pixels, so the text size reads back as exactly 20. "textPassword" maps to
        // the text class plus the password variation.
        XEditText x = show(new XEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.xet_hint, "请输入手机号").addAttribute(R.attr.xet_textSize, "20px")
                .addAttribute(R.attr.xet_inputType, "textPassword").build()));
        final int[] removed = {0};
        x.setOnTextRemoveListener(v -> removed[0]++);
        View icon = x.findViewById(R.id.iv_remove);
        assertEquals("请输入手机号", x.getEditText().getHint().toString());
        assertEquals(20f, x.getEditText().getTextSize(), 0.01f);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, x.getEditText().getInputType());

        // Text alone leaves the clear icon hidden; it shows once the field has focus and text.
        // Clicking it empties the field, hides the icon and fires the remove listener once.
        x.getEditText().setText("138");
        assertEquals(View.INVISIBLE, icon.getVisibility());
        x.getEditText().requestFocus();
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertEquals("", x.getEditText().getText().toString());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertEquals(1, removed[0]);
    }

    @Test
    public void detailCounterAndMaxLength() {
        MyDetailEditView detail = show(new MyDetailEditView(activity));
        TextView tip = detail.findViewById(R.id.tv_number_tip);
        // The counter reads length over a default maximum of 250: four characters give "4/250",
        // and 260 characters are cut to "250/250".
        detail.getEditText().setText("基础开挖");
        assertEquals("4/250", tip.getText().toString());
        detail.getEditText().setText("土".repeat(260));
        assertEquals("250/250", tip.getText().toString());
        // After setMaxLength(5) the counter reads "0/5", and a seven-character text is cut to its
        // first five.
        detail.setMaxLength(5);
        assertEquals("0/5", tip.getText().toString());
        detail.getEditText().setText("一二三四五六七");
        assertEquals("一二三四五", detail.getEditText().getText().toString());
        assertEquals("5/5", tip.getText().toString());
    }

    private static String typed(MultiInputView view, String keys) {
        // The key listener is also an InputFilter. Filtering the keys as if typed into empty text
        // shows which characters survive.
        return ((InputFilter) view.getEditText().getKeyListener())
                .filter(keys, 0, keys.length(), new SpannedString(""), 0, 0).toString();
    }

    @Test
    public void multiInputMemoAndInputTypes() {
        MultiInputView input = show(new MultiInputView(activity));
        final List<String> picked = new ArrayList<>();
        input.setOnItemSelectedListener((position, data) -> picked.add(data));
        input.setEditTextEnable(true);
        // The memo offers two options and a default that getData returns until a choice is made.
        // Idling lets posted selection work run.
        input.setMemo(new String[]{"合格", "不合格"}, "待定");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("待定", input.getData());
        input.setWhichSelect(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不合格", input.getData());
        // The first reported pick is the first option and the last is the chosen one, so the
        // listener fires for an earlier selection as well.
        assertEquals(Arrays.asList("合格", "不合格"), Arrays.asList(picked.get(0), picked.get(picked.size() - 1)));

        // Type 0 is plain text. Type 1 keeps only digits, so "12.5a" becomes "125". Type 2 also
        // keeps the decimal point, giving "12.5".
        input.setInputType(0);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getEditText().getInputType());
        input.setInputType(1);
        assertEquals("125", typed(input, "12.5a"));
        input.setInputType(2);
        assertEquals("12.5", typed(input, "12.5a"));
    }

    @Test
    public void singleSelectAndBaseItems() {
        SingleSelectView select = new SingleSelectView(activity);
        ColorDrawable on = new ColorDrawable(0xFFEEEEEE), off = new ColorDrawable(0);
        // setChecked(true) applies the "on" drawable and toggle switches to "off". The listener
        // records each change in order.
        select.setBackgrounds(R.layout.service_list_adapter_data_select, on, off);
        final List<Boolean> heard = new ArrayList<>();
        select.setOnCheckListener((v, checked) -> heard.add(checked));
        select.setChecked(true);
        assertSame(on, select.getBackground());
        select.toggle();
        assertSame(off, select.getBackground());
        assertEquals(Arrays.asList(true, false), heard);

        BaseViewItemRegion region = new BaseViewItemRegion(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bvi_text, "施工部位").addAttribute(R.attr.bvi_icon, "@drawable/service_c_info_r2dp").build());
        assertEquals("施工部位", region.getTextView().getText().toString());
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.service_c_info_r2dp, shadowOf(region.getImageView().getDrawable()).getCreatedFromResId());
        BaseViewItemTime time = new BaseViewItemTime(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bvi_text, "2024-06-01").build());
        assertEquals("2024-06-01", time.getTextView().getText().toString());
        BaseViewItemTip tip = new BaseViewItemTip(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bvi_text, "请上传照片").build());
        // The tip view appends " 。" to its text, so "请上传照片" shows as "请上传照片 。".
        assertEquals("请上传照片 。", tip.getTextView().getText().toString());
        tip.setTopLineVisible(false);
        assertEquals(View.GONE, tip.findViewById(R.id.tv_top_line).getVisibility());
    }

    /**
     * Smallest concrete SelectGridView: bindItem only writes the name into the cell's text.
     */
    private static class NameGridView extends SelectGridView<String> {
        NameGridView(Activity activity) {
            super(activity, null);
        }

        @Override
        protected void bindItem(String name, TextView tv) {
            tv.setText(name);
        }
    }

    @Test
    public void selectGridsKeepTheirSelection() {
        NameGridView grid = new NameGridView(activity);
        grid.setDatas(Arrays.asList("张三", "李四", "王五"));
        FrameLayout parent = new FrameLayout(activity);
        View[] cells = new View[3];
        for (int i = 0; i < 3; i++) {
            // Cells come straight from the adapter with no convertView, so each is its own view. A
            // click on cb_item toggles that position.
            cells[i] = grid.getGridViewAdapter().getView(i, null, parent).findViewById(R.id.cb_item);
        }
        cells[0].performClick();
        cells[2].performClick();
        // In multi mode the selection keeps position order, and a second click removes an entry.
        // In single mode a click replaces the selection, and clicking the same cell again clears
        // it.
        assertEquals(Arrays.asList("张三", "王五"), grid.getSelectedDatas());
        cells[0].performClick();
        assertEquals(Arrays.asList("王五"), grid.getSelectedDatas());
        grid.setSingleSelectMode(true);
        cells[1].performClick();
        assertEquals(Arrays.asList("李四"), grid.getSelectedDatas());
        cells[1].performClick();
        assertTrue(grid.getSelectedDatas().isEmpty());

        DataSelectConfirmorGridView confirmors = new DataSelectConfirmorGridView(activity, null);
        List<SupervisionMattersListBean.OrganizationInfo> people = new ArrayList<>();
        for (String name : new String[]{"张三", "赵六"}) {
            SupervisionMattersListBean.OrganizationInfo info = new SupervisionMattersListBean.OrganizationInfo();
            info.uname = name;
            people.add(info);
        }
        confirmors.setDatas(people);
        // Selection is set by position and shown after refresh. Calling setDatas again clears it.
        confirmors.setSelected(1, true);
        confirmors.refresh();
        TextView cell = confirmors.getGridViewAdapter().getView(1, null, parent).findViewById(R.id.tv_item);
        assertEquals("赵六", cell.getText().toString());
        assertTrue(cell.isSelected());
        assertEquals(Arrays.asList(people.get(1)), confirmors.getSelectedDatas());
        confirmors.setDatas(people);
        assertTrue(confirmors.getSelected().isEmpty());
    }
}
