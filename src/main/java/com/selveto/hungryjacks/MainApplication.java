/*
 * Gives React Native a host that lists the app's packages and decides whether developer support is
 * on. React Native gets native modules and view managers from each listed package.
 */
package com.selveto.hungryjacks;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ixnetia.ReactNestedScrollViewPackage;
import com.selveto.hungryjacks.brazehelper.BrazeHelperPackage;
import com.selveto.hungryjacks.fabric.FabricPackage;
import com.selveto.hungryjacks.fetch.FetchPackage;
import com.zenmero.android.reactnativetouchthroughview.TouchThroughViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The start: React Native takes the app's native modules and view managers from these packages.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support follows the build type, so release builds run without it.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each call builds fresh package instances. MainReactPackage carries React Native's
            // own modules and views; the other five add the app's modules and views.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new FetchPackage(),
                    new BrazeHelperPackage(),
                    new FabricPackage(),
                    new ReactNestedScrollViewPackage(),
                    new TouchThroughViewPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        // The same host is returned on every call for the life of the application.
        return mReactNativeHost;
    }
}
