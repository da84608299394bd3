package g.api.views.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab: its title and the fragment (class and arguments) of its page.
 */
public class TabInfo {

    public final String title;
    public final Class<? extends Fragment> fragmentClass;
    public final Bundle args;

    public TabInfo(String title, Class<? extends Fragment> fragmentClass, Bundle args) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    Fragment createFragment(Context context) {
        return Fragment.instantiate(context, fragmentClass.getName(), args);
    }
}
