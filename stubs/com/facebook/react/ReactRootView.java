/* Stand-in for React Native's ReactRootView (JS can't run here, so no page renders): shows the RN page it hosts and its props. */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(String moduleName, Bundle initialProperties) {
        StringBuilder text = new StringBuilder(moduleName);
        if (initialProperties != null) {
            for (String key : initialProperties.keySet()) {
                text.append('\n').append(key).append(": ").append(initialProperties.get(key));
            }
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
    }
}
