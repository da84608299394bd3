/* Stand-in for React Native's DeviceEventManagerModule (the RN host is not served): the JS event emitter interface. */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
