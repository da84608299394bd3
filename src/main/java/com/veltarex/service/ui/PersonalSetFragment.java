/*
 * Shows the signed-in user's personal settings screen. Most rows are filled from the locally
 * stored login result, and a homeinfo request fills company, department and position. Tapping the
 * nickname row, the sex row, or the ucode row while the ucode is unset opens an editor fragment in
 * a shell activity with request code 1132, 1133 or 1131 respectively. When that editor returns
 * RESULT_OK, onActivityResult rereads the stored login result and rebinds only that row. The
 * avatar row is handled by a PhotoSelectImageView: this fragment forwards item choices and
 * activity results to it, and uploads the chosen file through UPMember.updateheader before
 * evicting and redrawing the cached image. Page resume and pause are reported to PageStatistics.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltarex.ReactNativeManager;
import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.photo.PhotoSelectImageView;
import com.veltarex.sdl.listeners.ItemSelectListener;
import com.veltarex.service.dr._member.HomeInfoBean;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;
import g.api.tools.ghttp.JsonWrappers;

/**
 * Description：个人设置
 */
public class PersonalSetFragment extends AbsBaseFragment implements View.OnClickListener,
        PhotoSelectImageView.OnPhotoSelectDataListener, ItemSelectListener {

    /**
     * Kept so that onActivityResult and the network callbacks can rebind rows after onCreateView
     * has returned.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.service_fragment_personal_set, container, false);
        initViews(rootView);
        return StringUtils.removeFromParent(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
    }

    private void initViews(View v) {
        // Read once here; every local binding below shares this snapshot, while later rebinds read
        // the stored value again.
        LoginResultBean loginResultBean = ServiceUtil.getLoginResult(v.getContext());
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("个人设置");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The ucode row's listener is set in bindUcode, because it depends on whether a ucode
        // already exists.
        v.findViewById(R.id.rl_header).setOnClickListener(this);
        v.findViewById(R.id.rl_unickname).setOnClickListener(this);
        v.findViewById(R.id.rl_sex).setOnClickListener(this);
        v.findViewById(R.id.rl_safe).setOnClickListener(this);
        bindUcode(v, loginResultBean);
        initHeader(v, loginResultBean);
        bindName(v, loginResultBean);
        bindNickName(v, loginResultBean);
        bindPhone(v, loginResultBean);
        bindEmail(v, loginResultBean);
        // The request sends the uid and a fixed orgtype. Its response arrives asynchronously in
        // HomeInfoCallBack, so the company, department and position rows keep their layout text
        // until then.
        JsonWrappers.SafeJsonObject jsonObject = new JsonWrappers.SafeJsonObject();
        jsonObject.put("uid", loginResultBean.uid);
        jsonObject.put("orgtype", "ORG_CONSTRUCT");
        UPMember.getInstance().homeinfo(jsonObject, new HomeInfoCallBack(getActivity()));
        bindSex(v, loginResultBean);
    }

    /**
     * Stays null until initHeader runs, which is why every forwarding method checks it first.
     */
    private PhotoSelectImageView headerView;

    @Override
    public void onItemSelected(CharSequence item, int position, int requestCode) {
        if (headerView != null) {
            headerView.handleItemSelected(item, position, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped entirely, and super.onActivityResult is not
        // called for them either.
        if (resultCode == Activity.RESULT_OK) {
            if (headerView != null) {
                // The avatar view sees every OK result, including codes 1131 to 1133, before this
                // fragment's own row handling.
                headerView.handleActivityResult(requestCode, resultCode, data);
            }
            // These codes match those used in onClick. For example, the nickname editor saves the
            // new nickname into the stored login result and returns RESULT_OK, so with code 1132
            // bindNickName shows the new value.
            if (requestCode == 1131) {
                bindUcode(rootView, ServiceUtil.getLoginResult(rootView.getContext()));
            } else if (requestCode == 1132) {
                bindNickName(rootView, ServiceUtil.getLoginResult(rootView.getContext()));
            } else if (requestCode == 1133) {
                bindSex(rootView, ServiceUtil.getLoginResult(rootView.getContext()));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean acceptPhoto(String filePath, int width) {
        return true;
    }

    @Override
    public void onPhotoSelected(String newFilePath) {
        if (headerView != null) {
            // The path is stored in the callback; the upload runs only once the avatar view
            // exists.
            UPMember.getInstance().updateheader(newFilePath, new HeaderUploadCallBack(headerView.getContext(), newFilePath));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_header:
                if (headerView != null) {
                    // The chosen file comes back through onPhotoSelected, because initHeader
                    // registers this fragment as the listener.
                    headerView.selectPhoto();
                }
                break;
            case R.id.rl_ucode:
                intent = FragmentShellActivity.createIntent(v.getContext(), PersonalSetUcodeFragment.class, null);
                // If createIntent returns null, nothing is started and the tap does nothing.
                if (null != intent) {
                    startActivityForResult(intent, 1131);
                }
                break;
            case R.id.rl_unickname:
                intent = FragmentShellActivity.createIntent(v.getContext(), PersonalSetNickNameFragment.class, null);
                if (null != intent) {
                    startActivityForResult(intent, 1132);
                }
                break;
            case R.id.rl_sex:
                intent = FragmentShellActivity.createIntent(v.getContext(), PersonalSetSexFragment.class, null);
                if (null != intent) {
                    startActivityForResult(intent, 1133);
                }
                break;
            case R.id.rl_safe:
                intent = FragmentShellActivity.createIntent(v.getContext(), PersonalSetSafeFragment.class, null);
                if (null != intent) {
                    // Started without a request code, so returning from this page rebinds no rows.
                    startActivity(intent);
                }
                break;
        }
    }

    private void initHeader(View v, LoginResultBean loginResultBean) {
        headerView = v.findViewById(R.id.psiv_header);
        headerView.setHolder(this);
        headerView.setOnPhotoSelectDataListener(this);
        // Draws the stored header image with rounded corners of 30dp, converted to pixels for the
        // current screen.
        ServiceUtil.displayRoundedImage(headerView, loginResultBean.header, StringUtils.dip2px(v.getContext(), 30.0F), false);
    }

    private void bindUcode(View v, LoginResultBean loginResultBean) {
        TextView ucode = v.findViewById(R.id.tv_ucode);
        ImageView goUcode = v.findViewById(R.id.iv_ucode_go);
        // With no ucode the row is clickable and shows its arrow. Once a ucode exists the listener
        // is removed and the arrow is made INVISIBLE, which keeps its space, so the ucode cannot
        // be changed from this screen.
        if (StringUtils.isEmpty(loginResultBean.ucode)) {
            v.findViewById(R.id.rl_ucode).setOnClickListener(this);
            ucode.setText("未设置");
            goUcode.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.rl_ucode).setOnClickListener(null);
            ucode.setText(loginResultBean.ucode);
            goUcode.setVisibility(View.INVISIBLE);
        }
    }

    private void bindName(View v, LoginResultBean loginResultBean) {
        ((TextView) v.findViewById(R.id.tv_name)).setText(loginResultBean.uname);
    }

    private void bindNickName(View v, LoginResultBean loginResultBean) {
        ((TextView) v.findViewById(R.id.tv_unickname)).setText(loginResultBean.unickname);
    }

    private void bindPhone(View v, LoginResultBean loginResultBean) {
        ((TextView) v.findViewById(R.id.tv_phone)).setText(loginResultBean.phone);
    }

    private void bindEmail(View v, LoginResultBean loginResultBean) {
        ((TextView) v.findViewById(R.id.tv_email)).setText(loginResultBean.email);
    }

    private void bindCompany(View v, HomeInfoBean.ResultBean resultBean) {
        ((TextView) v.findViewById(R.id.tv_company)).setText(resultBean.org != null ? resultBean.org.companyname : "");
    }

    /**
     * With no org the department falls back to orgname, and the position below falls back to
     * jobname, whereas the company falls back to an empty string.
     */
    private void bindDepartment(View v, HomeInfoBean.ResultBean resultBean) {
        ((TextView) v.findViewById(R.id.tv_department)).setText(resultBean.org != null ? resultBean.org.deptname : resultBean.orgname);
    }

    private void bindPosition(View v, HomeInfoBean.ResultBean resultBean) {
        ((TextView) v.findViewById(R.id.tv_position)).setText(resultBean.org != null ? resultBean.org.postname : resultBean.jobname);
    }

    /**
     * A sex of "0" shows 女 and "1" shows 男; null and any other value show 保密.
     */
    private void bindSex(View v, LoginResultBean loginResultBean) {
        ((TextView) v.findViewById(R.id.tv_sex))
                .setText(loginResultBean.sex == null ? "保密" : (loginResultBean.sex.equals("0") ? "女" : (loginResultBean.sex.equals("1") ? "男"
                        : "保密")));
    }

    private class HomeInfoCallBack extends GsonCallBack<HomeInfoBean> {

        public HomeInfoCallBack(Context context) {
            super(context);
        }

        @Override
        protected void onDoSuccess(HomeInfoBean result) {
            // Both the response and its inner result must be present, otherwise the three
            // organisation rows are left as they are.
            if (result != null && result.result != null) {
                bindCompany(rootView, result.result);
                bindDepartment(rootView, result.result);
                bindPosition(rootView, result.result);
            }
        }
    }

    private class HeaderUploadCallBack extends GsonCallBack<JsonElementBean> {
        private String filePath;

        public HeaderUploadCallBack(Context context, String filePath) {
            super(context);
            this.filePath = filePath;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在上传头像"),
                    PersonalSetFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            // Tells the React Native side to clear its cache, since the avatar behind the stored
            // header URL has changed.
            ReactNativeManager.getInstance().nativeCallRn("ClearCache", null);
            dismissLoading();
            // The stored header URL is reused as is. Its disk-cache entry is removed so that
            // displayRoundedImage downloads the new image for the same URL instead of showing the
            // cached one.
            LoginResultBean loginResultBean = ServiceUtil.getLoginResult(getContext());
            ImageLoader.getInstance().getDiskCache().remove(loginResultBean.header);
            ServiceUtil.displayRoundedImage(headerView, loginResultBean.header, StringUtils.dip2px(rootView.getContext(), 30.0F),
                    false);
        }
    }

    /**
     * Keeps the loading dialog passed in so that the base class can dismiss it when the response
     * arrives.
     */
    private class AutoLoginCallBack extends ServiceUtil.AutoLoginGsonCallBack {

        public AutoLoginCallBack(Context context, DialogFragment loadingDialogFragment) {
            super(context);
            this.loadingDialogFragment = loadingDialogFragment;
        }

        @Override
        protected void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // Replaces the stored login result with the fresh one from the server, evicting the
            // cached header image first so the redraw fetches it again.
            LoginResultBean loginResultBean = new Gson().fromJson(result.result, LoginResultBean.class);
            ImageLoader.getInstance().getDiskCache().remove(loginResultBean.header);
            ServiceUtil.saveLoginResult(context, loginResultBean);
            ServiceUtil.displayRoundedImage(headerView, loginResultBean.header, StringUtils.dip2px(rootView.getContext(), 30.0F),
                    false);
        }
    }

}
