/* Stand-in for React Native's Callback (the RN host is not served): a JS function given to a native method. */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
