package g.api.views.pull2refreshview;

import android.view.View;

public interface PtrHandler {

    /**
     * Whether a pull down may start a refresh now (e.g. the content is scrolled to its top).
     * header is null when the layout has no header view.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
