/*
 * Shows the page a scanned QR code points to, taken from the argument "ZxingURL", in a WebView
 * with JavaScript on. The URL also fills the title field. The back button finishes the host
 * activity, and the WebView is destroyed along with the view.
 */
package com.veltarex.artemis04.ui._find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltarex.artemis04.R;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

/**
 * Shows the app page a scanned QR code points to (argument "ZxingURL").
 */
public class JumpQRCodeFragment extends AbsBaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_detail, container, false);
        // Requires arguments holding "ZxingURL"; without an arguments bundle this call throws.
        String url = getArguments().getString("ZxingURL");
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("扫码结果");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        ((TextView) v.findViewById(R.id.tv_news_title)).setText(url);
        v.findViewById(R.id.tv_news_author).setVisibility(View.GONE);
        v.findViewById(R.id.tv_news_date).setVisibility(View.GONE);
        webView = v.findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this page.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return StringUtils.removeFromParent(v);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super so the WebView's resources are released while the view still
        // exists.
        webView.destroy();
        super.onDestroyView();
    }
}
