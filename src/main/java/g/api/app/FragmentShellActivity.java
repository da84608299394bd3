/*
 * Activity that hosts one fragment named by class in its start intent, creating it by reflection
 * with the given arguments. createIntent builds that intent but returns null when the same
 * fragment class is asked for again within 600 ms, filtering double taps. showFragment swaps the
 * shown fragment, optionally adding it to the back stack, and the system bar tint is left unset.
 */
package g.api.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import g.api.R;
import g.api.tools.StringUtils;
import g.api.views.systembar.SystemBarTintManager;

public class FragmentShellActivity extends AbsBaseActivity {

    private static FragmentShellActivity instance = null;
    /**
     * Class name of the last fragment asked for, shared by all callers of createIntent.
     */
    private static String lastFragmentName;

    protected static boolean isDuplicateLaunch(String fragName) {

        if (fragName.equals(lastFragmentName)) {
            // A repeat of the same name counts as a duplicate only while the 600 ms interval has
            // not passed.
            if (!StringUtils.hasIntervalPassed(600L)) {
                // filter DuplicateLaunch action
                return true;
            }
        } else {
            // A different name is remembered and also goes through hasIntervalPassed with its
            // result ignored, so it is never a duplicate.
            lastFragmentName = fragName;
            StringUtils.hasIntervalPassed(600L);
        }
        return false;

    }

    public static Intent createIntent(Context context, Class<?> fragmentCls, Bundle fragArgs) {
        Intent intent = null;
        // A null context or a duplicate launch gives a null intent, which callers must check
        // before starting the activity.
        if (!isDuplicateLaunch(fragmentCls.getName()) && null != context) {

            intent = new Intent(context, FragmentShellActivity.class);
            intent.putExtra("fragname", fragmentCls.getName());
            intent.putExtra("fragargs", fragArgs);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_shell);

        Intent startIntent = getIntent();
        String fragName = startIntent.getStringExtra("fragname");
        Bundle fragArgs = startIntent.getBundleExtra("fragargs");

        Fragment frag;
        try {
            // An unknown class name, a failed instantiation or a class that is not a Fragment all
            // reach the catch, which logs the error and finishes.
            Class<?> cls = getClassLoader().loadClass(fragName);
            // 容器中还没有 fragment 时才添加
            if (null == getSupportFragmentManager().findFragmentById(R.id.fragment_shell_content)) {
                frag = (Fragment) cls.newInstance();
                frag.setArguments(fragArgs);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_shell_content, frag);
                ft.commit();
            }
        } catch (Exception e) {
            Log.e(FragmentShellActivity.class.getName(), "", e);
            finish();
        }
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    public void showFragment(Fragment fragment, boolean addHistory) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment's class name serves as both the tag and the back-stack entry name.
        ft.replace(R.id.fragment_shell_content, fragment, fragment
                .getClass().getName());
        if (addHistory) {
            ft.addToBackStack(fragment
                    .getClass().getName());
        }
        // Commits even after state is saved; this change is lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
    }

    // 不设置状态栏颜色
    @Override
    protected void applyTint(SystemBarTintManager tintManager) {
    }

}
