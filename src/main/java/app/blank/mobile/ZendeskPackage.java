/*
 * Registers one React Native native module, a ZendeskHelper built on the given context, and no
 * view managers.
 */
package app.blank.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands ZendeskHelper to React Native; the app lists this package among its packages.
 */
public class ZendeskPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh ZendeskHelper, wrapped in an immutable one-element list.
        return Collections.<NativeModule>singletonList(new ZendeskHelper(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
