/*
 * Exercises BaseListAdapter, the pager adapter BaseListAdapter2, and ViewHolder's tag check
 * through minimal anonymous subclasses, so that only the base classes' own logic is tested.
 */
package g.api.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listAdapterServesItsData() {
        // Only getView is supplied, while count, items and ids come from the base class.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(context);
                view.setText(getItem(position));
                return view;
            }
        };
        // Before any data is set, the count is 0 instead of a failure.
        assertEquals(0, adapter.getCount());
        adapter.setDatas(Arrays.asList("a", "b"));
        assertEquals(2, adapter.getCount());
        assertEquals(2, adapter.getRealCount());
        // The item id is the position itself.
        assertEquals(1, adapter.getItemId(1));
        assertEquals("b", ((TextView) adapter.getView(1, null, null)).getText().toString());
    }

    @Test
    public void pagerListAdapterServesItsData() {
        // Only instantiateItem is supplied, while isViewFromObject and destroyItem come from the
        // base class.
        BaseListAdapter2<String> adapter = new BaseListAdapter2<String>(context) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView view = new TextView(context);
                view.setText(getItem(position));
                container.addView(view);
                return view;
            }
        };
        assertEquals(0, adapter.getCount());
        adapter.setData(Arrays.asList("a", "b"));
        FrameLayout container = new FrameLayout(context);
        Object page = adapter.instantiateItem(container, 1);
        assertEquals(2, adapter.getCount());
        assertEquals("b", ((TextView) container.getChildAt(0)).getText().toString());
        // The object returned for the page is the view itself, so the base identity check matches
        // it.
        assertTrue(adapter.isViewFromObject(container.getChildAt(0), page));
        // destroyItem takes the page's view back out of the container.
        adapter.destroyItem(container, 1, page);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void viewHolderRefreshesOnlyOnANewTag() {
        ViewHolder holder = new ViewHolder(context) {
            @Override
            protected int onSetConvertViewResId() {
                // Returns 0 because only isDifferentTag is used here.
                return 0;
            }
        };
        View view = new View(context);
        // Trace: the first "a" differs from the unset tag and stores it (true), "a" again gives
        // false, "b" gives true and stores that very object, and null gives true both times, so
        // null never counts as the same tag.
        assertTrue(holder.isDifferentTag("a", view));
        assertFalse(holder.isDifferentTag("a", view));
        assertTrue(holder.isDifferentTag("b", view));
        assertSame("b", view.getTag());
        assertTrue(holder.isDifferentTag(null, view));
        assertTrue(holder.isDifferentTag(null, view));
    }
}
