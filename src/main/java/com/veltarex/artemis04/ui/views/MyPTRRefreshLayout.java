package com.veltarex.artemis04.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import g.api.views.pull2refreshview.PtrFrameLayout;

/**
 * Pull-to-refresh layout that also shows the result of a load: 100 shows the content, 101 a "no
 * content" message, 103 an "untrusted link" message in place of the content.
 */
public class MyPTRRefreshLayout extends PtrFrameLayout {

    private final TextView resultView;
    private int resultState = 100;

    public MyPTRRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resultView = new TextView(context);
        resultView.setGravity(Gravity.CENTER);
        resultView.setVisibility(GONE);
        // Index 0 keeps the inflated content the last child, the one the pull moves.
        addView(resultView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultState(int state) {
        resultState = state;
        boolean loaded = state == 100;
        resultView.setText(state == 103 ? "链接不受信任，已停止加载" : "暂无内容");
        resultView.setVisibility(loaded ? GONE : VISIBLE);
        View content = getChildAt(getChildCount() - 1);
        if (content != resultView) {
            content.setVisibility(loaded ? VISIBLE : INVISIBLE);
        }
    }

    public int getResultState() {
        return resultState;
    }

    public void setOnResultClickListener(OnClickListener listener) {
        resultView.setOnClickListener(listener);
    }
}
