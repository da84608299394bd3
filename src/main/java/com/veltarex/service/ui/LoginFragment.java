/*
 * Runs a login screen that signs the user in by account name and password (with an optional image
 * code) or through a third-party platform via ThirdPartyLoginHelper, then hands the outcome back
 * to whoever opened it. Text watchers copy the typed username, password and code into fields and
 * enable or disable the login button through isInputValid. doLogin sends those fields with
 * UPMember.login and MyGsonCallBack_L reads the reply, while third-party tokens go from
 * onThirdPartyLogin to UPMember.loginthird and MyGsonCallBack_TPL. A reply may end in
 * onLoginSuccess, a password-reset screen, a role choice that calls doLogin again, or a
 * registration screen whose result comes back through onActivityResult. onLoginSuccess caches
 * data, broadcasts the login, posts the caller's GEvent, sets the activity result and finishes;
 * closing or backing out sets an empty result instead, and onDestroy posts FAIL if the event was
 * never posted.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltarex.artemis04.App;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.sdl.fragment.ListDialogFragment;
import com.veltarex.sdl.listeners.ItemSelectListener;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.LoginUroleListBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.dr._random.ImageCodeBean;
import com.veltarex.service.dr._random.UPRandom;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.ssdk.tpl.ThirdPartyLoginBean;
import com.veltarex.ssdk.tpl.ThirdPartyLoginHelper;
import com.veltarex.ssdk.tpl.ThirdPartyLoginListener;

import g.api.app.AbsBaseActivity;
import g.api.app.BackHandledFragment;
import g.api.app.FinishCallback;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GEventStatus;
import g.api.tools.cache.CacheManager;
import g.api.tools.cache.PreferencesHelper;
import g.api.views.tint.BarTint;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BackHandledFragment implements ItemSelectListener, ThirdPartyLoginListener {
    private XEditText usernameView;
    private EditText usernameEdit;
    private XEditText passwordView;
    private EditText passwordEdit;
    private TextView loginButton;
    private String username;
    private String password;
    /**
     * Main-thread handler for delayed UI work such as the title fade-in and re-enabling the login
     * button; onDestroy clears its queue and nulls it so no posted runnable runs after the
     * fragment is destroyed.
     */
    private Handler handler2;
    /**
     * Session id returned with the last image code; doLogin sends it together with the typed code
     * only when needCode is true.
     */
    private String codeSessionId;
    /**
     * When true, isInputValid also requires a non-empty code and doLogin sends the code fields;
     * while false, both are ignored.
     */
    private boolean needCode = false;
    private LinearLayout codeLayout;
    private EditText codeEdit;
    private ImageView codeImage;
    private String code;
    private BarTint titleBar;
    private GEvent event;//登录完成或页面销毁时通知调用方
    /**
     * Set by the first back press, so a later press returns false and falls through to the default
     * back handling instead of finishing again.
     */
    private boolean exiting;
    /**
     * Dialog shown before a QQ or Sina login starts; kept so the third-party callbacks can dismiss
     * it.
     */
    private LoadingDialogFragment loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller's event, if any, is posted at most once: SUCC from onLoginSuccess, or FAIL
        // from onDestroy if no login succeeded.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EVENT")) {
            event = (GEvent) bundle.getSerializable("EVENT");
        }

        // The finish callback clears the tinted bar just before the activity finishes and plays a
        // slide-down exit animation afterwards.
        if (getActivity() instanceof AbsBaseActivity) {
            final AbsBaseActivity activity = (AbsBaseActivity) getActivity();
            activity.setFinishCallback(new FinishCallback() {
                @Override
                public void onBeforeFinish() {
                    if (titleBar != null) {
                        titleBar.setColor(Color.TRANSPARENT);
                    }
                }

                @Override
                public void onAfterFinish() {
                    activity.overridePendingTransition(R.anim.push_null_350, R.anim.push_bottom_out_350);
                }
            });
        }

        handler2 = new Handler();
        // titleBar is non-null only if initBarTint has already run; the bar, left fully
        // transparent there, then fades in over one second after a 500 ms delay.
        if (titleBar != null) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBar.animateAlpha(0.0F, 1.0F, 1000L, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            titleBar.setAlpha(1.0F);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 500);
        }

        Context context = getActivity();
        // Connects the chat service with false here; onLoginSuccess connects again with true once
        // the user is signed in.
        ChatUtils.connChatService(context, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }

        // A successful login posts SUCC and nulls event, so reaching here with a non-null event
        // means no login succeeded and the caller is told FAIL.
        if (event != null) {
            event.postWithType(GEventStatus.FAIL);
            event = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_login, container, false);

        initViews(view);

        return StringUtils.removeFromParent(view);
    }

    @Override
    public boolean handleBackPressed() {
        if (exiting) {
            return false;
        }
        // An empty result string marks a close without login for the host's caller; the close icon
        // does the same.
        setLoginResult("");
        exiting = true;
        getActivity().finish();
        return true;
    }

    private void initViews(View rootView) {
        TextView title = rootView.findViewById(R.id.tv_top_title);
        title.setText("登录");

        ImageView backIcon = rootView.findViewById(R.id.iv_top_back);
        backIcon.setVisibility(View.INVISIBLE);

        ImageView closeIcon = rootView.findViewById(R.id.iv_top_close);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoginResult("");
                getActivity().finish();
            }
        });

        // The register entry is set up but hidden; if it is shown, its result returns through
        // onActivityResult with request code 1101.
        TextView register = rootView.findViewById(R.id.tv_top_next);
        register.setText("注册");
        register.setVisibility(View.GONE);
        register.setTextColor(StringUtils.createColorStateList(0xFF3598DC, Color.BLACK, Color.BLACK, 0xFF3598DC));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FragmentShellActivity.createIntent(v.getContext(), Register0Fragment.class, null);
                if (intent != null) {
                    startActivityForResult(intent, 1101);
                }
            }
        });

        usernameView = rootView.findViewById(R.id.xet_username);
        usernameEdit = usernameView.getEditText();

        // Prefills the name cached by the last password login; the watcher is added afterwards, so
        // this setText does not trigger it.
        CacheManager cm = CacheManager.getInstance(rootView.getContext());
        String lastLoginName = cm.getAsString("USER_LOGIN_NAME");
        usernameEdit.setText(lastLoginName);

        // Android calls onTextChanged before afterTextChanged, so text holds the current content
        // when afterTextChanged copies it into username and re-checks the button.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                username = text.toString();
                updateLoginButton();
            }
        });

        passwordView = rootView.findViewById(R.id.xet_password);
        passwordEdit = passwordView.getEditText();
        passwordEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = text.toString();
                updateLoginButton();
            }
        });

        loginButton = rootView.findViewById(R.id.bt_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button at once and re-evaluating it one second later keeps rapid
                // taps from sending several login requests; this first attempt sends an empty
                // role.
                loginButton.setClickable(false);
                loginButton.setEnabled(false);

                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLoginButton();
                    }
                }, 1000);

                doLogin(needCode, "");
            }
        });

        codeEdit = rootView.findViewById(R.id.et_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = text.toString();
                updateLoginButton();
            }
        });
        codeLayout = rootView.findViewById(R.id.ll_code);
        codeImage = rootView.findViewById(R.id.iv_code);
        // Tapping the image requests a fresh image code, which MyGsonCallBack_C displays and whose
        // session id it stores; one second later the button state is recomputed.
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLoginButton();

                        codeImage.setClickable(true);
                    }
                }, 1000);

                UPRandom.getInstance().imagecode_create(new MyGsonCallBack_C(v.getContext()));
            }
        });

        TextView forgetPassword = rootView.findViewById(R.id.tv_forget);
        forgetPassword.setTextColor(StringUtils.createColorStateList(0xFF808080, 0xFF3598DC, 0xFF3598DC, 0xFF808080));
        forgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = FragmentShellActivity.createIntent(v.getContext(), PasswordFind0Fragment.class, null);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // One helper serves all three platforms and reports back to this fragment through
        // onThirdPartyLogin or onThirdPartyCancel.
        final ThirdPartyLoginHelper thirdPartyHelper = new ThirdPartyLoginHelper(getActivity(), this);
        View wechat = rootView.findViewById(R.id.ll_wechat);
        wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thirdPartyHelper.wechatLogin();
            }
        });

        View qq = rootView.findViewById(R.id.ll_qq);
        qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showThirdPartyLoading();
                thirdPartyHelper.qqLogin();
            }
        });

        View sina = rootView.findViewById(R.id.ll_sina);
        sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showThirdPartyLoading();
                thirdPartyHelper.sinaLogin();
            }
        });
    }

    /**
     * Called by each watcher and after the one-second tap lockouts, so the button reflects the
     * current input.
     */
    private void updateLoginButton() {
        boolean clickable = isInputValid();
        loginButton.setClickable(clickable);
        loginButton.setEnabled(clickable);
    }

    /**
     * Also refreshes the username, password and code fields from the edit texts, which doLogin
     * then sends. Example: username "a" with empty password gives false; with needCode true, "a",
     * "p" and an empty code also gives false; "a" and "p" with needCode false gives true.
     */
    private boolean isInputValid() {
        boolean valid = false;

        username = StringUtils.getText(usernameEdit, "");
        if (!username.equals("")) {
            password = StringUtils.getText(passwordEdit, "");
            if (!password.equals("")) {
                if (needCode) {
                    code = StringUtils.getText(codeEdit, "");
                    if (code.equals("")) {
                        return valid;
                    }
                }

                valid = true;
            }
        }

        return valid;
    }

    /**
     * Shared end of every successful path: password login, registration from the register entry
     * (1101), third-party login, and registration of a new third-party account (1102).
     */
    private void onLoginSuccess(Context context, LoginResultBean data, String loginName,
                                String json) {
        // Third-party logins and registrations pass null here, so the cached name from the last
        // password login is kept.
        if (loginName != null) {
            CacheManager cm = CacheManager.getInstance(getActivity());
            cm.put("USER_LOGIN_NAME", loginName);
        }

        // The login state and result are saved before the two broadcasts, each of which carries
        // ServiceUtil.getLoginJson.
        App.setLoggedIn(true);

        //保存登录信息
        ServiceUtil.saveLoginResult(context, data);
        //发送登录成功广播
        BroadcastReceiverTools.sendLoginBroadcastReceiver(getActivity(), ServiceUtil.getLoginJson(getActivity()));
        BroadcastReceiverTools.sendNoticeRNLoginBroadcastReceiver(getContext(), ServiceUtil.getLoginJson(getActivity()));

        // Gives the caller the token and nulls event so onDestroy does not also post FAIL.
        if (event != null) {
            event.setObj(data.utoken);
            event.postWithType(GEventStatus.SUCC);
            event = null;
        }

        ChatUtils.connChatService(getActivity(), true);
        // The full reply JSON becomes the activity result before finish, under the same key that
        // close and back fill with an empty string.
        setLoginResult(json);

        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results carry login data; 1101 comes from the register entry, 1102 from
        // registering an unknown third-party account in MyGsonCallBack_TPL.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        LoginResultBean resultBean;
        String loginname;
        String json;
        switch (requestCode) {
            case 1101:
                if (data != null && data.hasExtra("USER_LOGIN_DATA")) {
                    resultBean = (LoginResultBean) data.getSerializableExtra("USER_LOGIN_DATA");
                    loginname = data.getStringExtra("USER_LOGIN_NAME");
                    json = data.getStringExtra("user_login_json_string");

                    if (resultBean != null) {
                        onLoginSuccess(getActivity(), resultBean, loginname, json);
                    }
                }
                break;
            case 1102:
                if (data != null && data.hasExtra("USER_LOGIN_DATA")) {
                    resultBean = (LoginResultBean) data.getSerializableExtra("USER_LOGIN_DATA");
                    resultBean.thirdPlatformName = data.getStringExtra("THIRD_PLATFORM_NAME");

                    json = data.getStringExtra("user_login_json_string");
                    onLoginSuccess(getActivity(), resultBean, null, json);
                }
                break;
        }
    }

    /**
     * Handles the image-code request: shows a loading dialog when it starts, and on success
     * displays the picture, uses its description as the code hint and keeps its session id for
     * doLogin.
     */
    private class MyGsonCallBack_C extends GsonCallBack<ImageCodeBean> {

        public MyGsonCallBack_C(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance(), LoginFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(final ImageCodeBean resultBean) {
            dismissLoading();
            ImageLoader.getInstance().displayImage(resultBean.result.randimage, codeImage);
            codeEdit.setHint(resultBean.result.description);
            codeSessionId = resultBean.result.randimagesessionid;
        }
    }

    /**
     * Handles password-login replies. It overrides onSuccess and leaves onDoSuccess empty, so it
     * sees every status: a reply accepted by handleSelf completes the login, otherwise the status
     * chooses a follow-up.
     */
    private class MyGsonCallBack_L extends GsonCallBack<JsonElementBean> {

        public MyGsonCallBack_L(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在登录"), LoginFragment.this.getFragmentManager());
        }

        @Override
        public void onSuccess(final JsonElementBean resultBean) {
            dismissLoading();
            if (resultBean.handleSelf(getContext(), this)) {
                try {
                    Gson gson = new Gson();
                    String json;
                    LoginResultBean data;

                    // The whole reply is serialized and cached under user_login_json_string before
                    // its result part is parsed; any exception in these steps goes to
                    // onFailure(null).
                    json = gson.toJson(resultBean);

                    CacheManager cm = CacheManager.getInstance(LoginFragment.this.getActivity());
                    cm.put("user_login_json_string", json);

                    data = gson.fromJson(resultBean.result, LoginResultBean.class);
                    // username is the value read by isInputValid before the request, and
                    // onLoginSuccess caches it as the next prefill.
                    onLoginSuccess(getContext(), data, username, json);
                } catch (Exception e) {
                    onFailure(null);
                }
                return;
            }

            // Statuses not listed here get no handling in this switch.
            switch (resultBean.getStatus()) {
                case 1001:
                    StringUtils.showToast(getContext(), "账号已锁定，暂不能登录");
                    break;
                // The result holds a reset session id that is passed to PasswordSetFragment; if
                // parsing fails the exception is dropped and only the toast remains.
                case 1002:
                    StringUtils.showToast(getContext(), "您需要设置新的密码");
                    try {
                        Gson gson = new Gson();
                        String sessionid = gson.fromJson(resultBean.result, String.class);

                        Bundle args = new Bundle();
                        args.putString("user_resetpwd_sessionid", sessionid);
                        Intent intent = FragmentShellActivity.createIntent(getContext(), PasswordSetFragment.class,
                                args);
                        if (intent != null) {
                            LoginFragment.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1006:
                    //展示选择身份对话框
                    String json = new Gson().toJson(resultBean);
                    LoginUroleListBean data = new Gson().fromJson(json, LoginUroleListBean.class);

                    handleUroleList(data);
                    break;
            }
        }

        @Override
        protected void onDoSuccess(JsonElementBean resultBean) {
        }
    }

    /**
     * Always reports RESULT_OK; callers tell a login from a cancel by whether
     * webview_js_login_string holds JSON or is empty.
     */
    private void setLoginResult(String json) {
        Intent intent = new Intent();
        intent.putExtra("webview_js_login_string", json);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The bar starts black but fully transparent and is stored so onCreate can fade it in and the
     * finish callback can clear its colour.
     */
    @Override
    protected void initBarTint(BarTint bar) {
        bar.setColor(Color.BLACK);
        bar.setAlpha(0.0F);

        titleBar = bar;
    }

    /**
     * Replaces loadingDialog with a new dialog; QQ and Sina call it before handing off to the
     * helper.
     */
    private void showThirdPartyLoading() {
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.showIn(getFragmentManager());
    }

    private void dismissThirdPartyLoading() {
        if (loadingDialog != null) {
            LoadingDialogFragment.dismissDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * Handles third-party login replies like MyGsonCallBack_L, but tags the result with the
     * platform name, passes no login name, and opens registration when the server reports the
     * account as unknown.
     */
    private class MyGsonCallBack_TPL extends GsonCallBack<JsonElementBean> {

        private ThirdPartyLoginBean thirdPartyInfo;

        public MyGsonCallBack_TPL(Context context, ThirdPartyLoginBean info) {
            super(context);
            thirdPartyInfo = info;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在登录"), LoginFragment.this.getFragmentManager());
        }

        @Override
        public void onSuccess(final JsonElementBean resultBean) {
            dismissLoading();
            if (resultBean.handleSelf(getContext(), this)) {
                try {
                    Gson gson = new Gson();
                    String json;
                    LoginResultBean data;

                    json = gson.toJson(resultBean);

                    CacheManager cm = CacheManager.getInstance(LoginFragment.this.getActivity());
                    cm.put("user_login_json_string", json);

                    data = gson.fromJson(resultBean.result, LoginResultBean.class);
                    // Copies the platform name from the third-party info so the result handed to
                    // onLoginSuccess carries it.
                    data.thirdPlatformName = thirdPartyInfo.platformName;
                    onLoginSuccess(getContext(), data, null, json);
                } catch (Exception e) {
                    onFailure(null);
                }
                return;
            }

            switch (resultBean.getStatus()) {
                case 1001:
                    StringUtils.showToast(getContext(), "账号已锁定，暂不能登录");
                    break;
                case 1002:
                    StringUtils.showToast(getContext(), "您需要设置新的密码");
                    try {
                        Gson gson = new Gson();
                        String sessionid = gson.fromJson(resultBean.result, String.class);

                        Bundle args = new Bundle();
                        args.putString("user_resetpwd_sessionid", sessionid);
                        Intent intent = FragmentShellActivity.createIntent(getContext(), PasswordSetFragment.class,
                                args);
                        if (intent != null) {
                            LoginFragment.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The third-party account has no app account yet, so registration opens with the
                // third-party info; its result returns through onActivityResult as 1102 and
                // finishes the login there.
                case 1004:
                    //该三方账号尚未注册
                    //注册
                    Bundle args = new Bundle();
                    args.putBoolean("IS_FOR_THIRD_PART_LOGIN", true);
                    args.putSerializable("tplinfo", thirdPartyInfo);
                    Intent intent = FragmentShellActivity.createIntent(getContext(), Register0Fragment.class,
                            args);
                    if (intent != null) {
                        LoginFragment.this.startActivityForResult(intent, 1102);
                    }
                    break;
            }
        }

        @Override
        protected void onDoSuccess(JsonElementBean resultBean) {
        }
    }

    @Override
    public void onThirdPartyLogin(ThirdPartyLoginBean thirdPartyLoginBean) {
        // dismissThirdPartyLoading ignores a null dialog, so this is harmless for WeChat, which starts no
        // loading dialog.
        dismissThirdPartyLoading();

        // Sends the platform's user id, platform type and token; the callback keeps the whole bean
        // for the platform name and for a possible registration.
        UPMember.getInstance().loginthird(thirdPartyLoginBean.userId, thirdPartyLoginBean.platformType,
                thirdPartyLoginBean.token, new MyGsonCallBack_TPL(getActivity(), thirdPartyLoginBean));
    }

    /**
     * A cancelled platform login only closes the loading dialog; the screen stays open.
     */
    @Override
    public void onThirdPartyCancel() {
        dismissThirdPartyLoading();
    }

    /**
     * Receives the choice from the role dialog opened by handleUroleList. Each displayed name maps
     * to a role code: "工人" to worker, "业务人员" to user; any other name leaves the role empty, so
     * doLogin sends an empty role.
     */
    @Override
    public void onItemSelected(CharSequence itemText, int position, int requestCode) {
        String role = "";

        switch (itemText.toString()) {
            case "工人":
                role = "worker";
                break;
            case "业务人员":
                role = "user";
                break;
        }

        doLogin(needCode, role);
    }

    /**
     * Keeps only entries whose urole is user or worker; an empty or missing list returns without a
     * message. Example: [admin, worker] leaves one entry, so login is retried with worker at once;
     * [user, worker] opens a list dialog with request code 1006, answered through onItemSelected;
     * no matching entry shows a toast that the account has no role usable in the app.
     */
    private void handleUroleList(LoginUroleListBean data) {
        List<LoginUroleListBean.LoginUroleBean> roles = new ArrayList<>();
        List<String> roleNames = new ArrayList<>();

        if (data == null || data.result == null || data.result.size() <= 0) {
            return;
        }

        for (LoginUroleListBean.LoginUroleBean role : data.result) {
            if (!"user".equals(role.urole) && !"worker".equals(role.urole)) {
                continue;
            }

            roles.add(role);
            roleNames.add(role.name);
        }

        if (roles != null) {
            int size = roles.size();
            if (size == 0) {
                StringUtils.showToast(getContext(), "该账号没有可登陆App的角色");
            } else if (size == 1) {
                doLogin(needCode, roles.get(0).urole);
            } else {
                //弹出选择框
                String[] items = roleNames.toArray(new String[roleNames.size()]);
                ListDialogFragment.createBuilder(getContext(), getFragmentManager())
                        .setTitle("选择登录身份")
                        .setItems(items)
                        .setTargetFragment(this, 1006).show();
            }
        } else {
            StringUtils.showToast(getContext(), "该账号没有可登陆App的角色");
        }
    }

    /**
     * Reads the device id stored under ALIDEVICEID, empty if absent, and sends it with the current
     * username and password. The image-code session and code are sent only when needCode is true,
     * otherwise null; urole is empty on the first attempt and a concrete role on a retry.
     */
    private void doLogin(boolean needCode, String urole) {
        String deviceId = new PreferencesHelper(getContext()).getString("ALIDEVICEID", "");
        if (needCode) {
            UPMember.getInstance().login(username, password, urole,codeSessionId, code,deviceId,
                    new MyGsonCallBack_L(getContext()));
        } else {
            UPMember.getInstance().login(username, password, urole, null, null,deviceId,
                    new MyGsonCallBack_L(getContext()));
        }
    }
}
