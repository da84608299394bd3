/*
 * Shows one news item: onCreate reads the news id from the arguments, and the first onCreateView
 * inflates, binds and starts the detail request. The request's callback shows a loading dialog,
 * fills the title, author and date views on success, and loads the HTML body into a web view. The
 * web view is paused, resumed and destroyed along with the fragment, and the back arrow finishes
 * the host activity.
 */
package com.veltarex.artemis04.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._news.NewsDetailBean;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._commonfunction.UPCommonFunction;
import com.veltarex.service.util.GsonCallBack;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;
import g.api.views.textview.ScrollTextView;
import g.api.views.webview.ProgressWebView;

/**
 * 新闻详情
 */

public class NewsDetailFragmentOld extends AbsBaseFragment {

    @BindView(R.id.iv_top_back)
    ImageView ivTopBack;
    @BindView(R.id.tv_top_title)
    ScrollTextView tvTopTitle;
    @BindView(R.id.tv_news_title)
    TextView tvNewsTitle;
    @BindView(R.id.tv_news_author)
    TextView tvNewsAuthor;
    @BindView(R.id.tv_news_date)
    TextView tvNewsDate;
    @BindView(R.id.wv_web)
    ProgressWebView wvWeb;
    /**
     * Set when the view is first bound and released in onDestroy.
     */
    Unbinder unbinder;

    /**
     * Kept across onCreateView calls, so inflation, binding and the detail request happen once per
     * fragment instance.
     */
    private View rootView;
    // *************************************************************************************************
    // FIELD
    // *************************************************************************************************
    private String newsId;

    // *************************************************************************************************
    // METHOD - SYSTEM
    // *************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a "newsid" key, newsId stays null and the request is still sent with null.
        if (bundle.containsKey("newsid"))
            this.newsId = bundle.getString("newsid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initViews(rootView);
        }
        return StringUtils.removeFromParent(rootView);
    }

    // *************************************************************************************************
    // METHOD - PRIVATE
    // *************************************************************************************************
    private void initViews(View view) {
        tvTopTitle.setText("新闻详情");
        // The flags passed here are ignored; this call only triggers the detail request.
        applyOptions(false, false);
    }

    /**
     * Every call, whatever its arguments, starts a new detail request.
     */
    @Override
    public void applyOptions(boolean showActionBar, boolean showHomeButton, int... actionIds) {
        // 这里参数被忽略
        requestDetail();
    }

    private void requestDetail() {
        // The reply is delivered as a NewsDetailBean to the inner callback, which drives the
        // dialog and the views.
        UPCommonFunction.getInstance().getStoreNewsDetail(getActivity(), newsId, new MyGsonCallBack_D(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused after the fragment and resumed before it.
        wvWeb.onPause();
    }

    @Override
    public void onResume() {
        wvWeb.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before unbinding, because unbind sets this field to null and
        // the view could no longer be reached.
        if (wvWeb != null) {
            wvWeb.destroy();
            wvWeb = null;
        }
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.iv_top_back)
    public void onViewClicked() {
        // getActivity() is null once the fragment is detached.
        if (getActivity() != null)
            getActivity().finish();
    }

    private void showDetail(NewsDetailBean _bean) {
        tvNewsTitle.setText(_bean.result.title);
        // An empty author hides the view, though its text is still set.
        tvNewsAuthor.setVisibility(StringUtils.isEmpty(_bean.result.author) ? View.GONE : View.VISIBLE);
        tvNewsAuthor.setText(_bean.result.author);
        tvNewsDate.setText(_bean.result.publishtime);

        // The style block fixes the body text at 15px.
        String style = "<html><header><style type=\"text/css\">body {font-size:15px;}</style></header>";
        // Renaming every "font-size" keeps inline sizes from overriding it: for example
        // "font-size:20px" becomes "font:20px", which lacks the family that the font shorthand
        // requires.
        String content = _bean.result.content.replaceAll("font-size", "font");
        content = style + content + "</html>";

        // With a null base URL, relative links in the content have nothing to resolve against.
        wvWeb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    // *************************************************************************************************
    // INNER CLASS
    // *************************************************************************************************
    private class MyGsonCallBack_D extends GsonCallBack<NewsDetailBean> {

        /**
         * Ties the loading dialog to the life of one detail request.
         */
        public MyGsonCallBack_D(Context _context) {
            super(_context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog is shown through the fragment's own FragmentManager.
            showLoading(LoadingDialogFragment.newInstance("正在获取详情"), NewsDetailFragmentOld.this.getFragmentManager());
        }

        @Override
        protected void onDoSuccess(NewsDetailBean _newsDetailBean) {
            // A missing bean or result, or views unbound since the screen was destroyed, shows
            // nothing, but the loading dialog is still dismissed.
            if (_newsDetailBean != null && _newsDetailBean.result != null && tvNewsTitle != null)
                showDetail(_newsDetailBean);
            dismissLoading();
        }

        @Override
        public void onFailure(String _errMsg) {
            // The dialog is dismissed before the base class handles the error message.
            dismissLoading();
            super.onFailure(_errMsg);
        }
    }
}
