/*
 * Butter Knife binding for the news fragment: the constructor looks up each required view in the
 * inflated layout, casts it to the field's type and assigns it to the fragment. The back-arrow
 * view also gets a debouncing click listener that calls the fragment's onViewClicked. unbind sets
 * every bound field back to null and detaches that listener, so the fragment and views are no
 * longer linked through this object. A second unbind throws IllegalStateException, because target
 * is cleared on the first.
 */
package com.veltarex.artemis04.ui.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltarex.artemis04.R;

import g.api.views.textview.ScrollTextView;
import g.api.views.webview.ProgressWebView;

public class NewsDetailFragmentOld_ViewBinding implements Unbinder {
    private NewsDetailFragmentOld target;

    /**
     * Held so that unbind can remove the click listener it set.
     */
    private View viewIvTopBack;

    public NewsDetailFragmentOld_ViewBinding(final NewsDetailFragmentOld target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.iv_top_back, "field 'ivTopBack' and method 'onViewClicked'");
        target.ivTopBack = Utils.castView(view, R.id.iv_top_back, "field 'ivTopBack'", ImageView.class);
        viewIvTopBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.tvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tvTopTitle'", ScrollTextView.class);
        target.tvNewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_news_title, "field 'tvNewsTitle'", TextView.class);
        target.tvNewsAuthor = Utils.findRequiredViewAsType(source, R.id.tv_news_author, "field 'tvNewsAuthor'", TextView.class);
        target.tvNewsDate = Utils.findRequiredViewAsType(source, R.id.tv_news_date, "field 'tvNewsDate'", TextView.class);
        target.wvWeb = Utils.findRequiredViewAsType(source, R.id.wv_web, "field 'wvWeb'", ProgressWebView.class);
    }

    @Override
    public void unbind() {
        NewsDetailFragmentOld target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTopBack = null;
        target.tvTopTitle = null;
        target.tvNewsTitle = null;
        target.tvNewsAuthor = null;
        target.tvNewsDate = null;
        target.wvWeb = null;

        viewIvTopBack.setOnClickListener(null);
        viewIvTopBack = null;
    }
}
