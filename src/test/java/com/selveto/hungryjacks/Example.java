package com.selveto.hungryjacks;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.RootView;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The example: it does React Native's part and no more. It takes the packages from
 * MainApplication's ReactNativeHost, gives them a ReactApplicationContext whose CatalystInstance
 * stands in for React Native's native bridge, and finds the app's native modules and view
 * managers by their JS names. Run on its own, it prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The names of the events that the app dispatched to JavaScript, oldest first. */
    public final List<String> events = new ArrayList<>();
    /** How many native gestures the root view heard of. */
    public int nativeGestures;
    public final List<ReactPackage> packages;
    public final Map<String, NativeModule> modules = new TreeMap<>();
    public final Map<String, ViewManager> viewManagers = new TreeMap<>();
    public final ThemedReactContext context;

    @SuppressWarnings("unchecked")
    public Example() throws Exception {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        // React Native calls getPackages from inside ReactNativeHost, where it is protected.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(application.getReactNativeHost());
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(application);

        EventDispatcher eventDispatcher = mock(EventDispatcher.class);
        doAnswer(call -> events.add(call.<Event>getArgument(0).getEventName())).when(eventDispatcher).dispatchEvent(any());
        UIManagerModule uiManager = mock(UIManagerModule.class);
        doReturn(eventDispatcher).when(uiManager).getEventDispatcher();
        CatalystInstance catalystInstance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        doReturn(uiManager).when(catalystInstance).getNativeModule(UIManagerModule.class);
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        reactContext.initializeWithInstance(catalystInstance);
        context = new ThemedReactContext(reactContext, application);

        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof MainReactPackage) {
                continue; // React Native's own modules and views
            }
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T createView(String jsName) {
        return (T) viewManagers.get(jsName).createView(context, null);
    }

    /** Stands in for React Native's root view, which leaves layout to the UIManager. */
    private class Root extends ReactViewGroup implements RootView {
        Root() {
            super(context);
        }

        @Override
        public void onChildStartedNativeGesture(MotionEvent event) {
            nativeGestures++;
        }

        @Override
        public void handleException(Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /** Shows the view in an activity's window, under a root view. */
    public void show(View view) {
        Root root = new Root();
        root.addView(view);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
    }

    /** Measures and places the view as React Native's UIManager does. */
    public static void layout(View view, int left, int top, int right, int bottom) {
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    @Test
    public void registersTheAppsModulesAndViews() {
        modules.keySet().forEach(name -> System.out.println("native module " + name));
        viewManagers.keySet().forEach(name -> System.out.println("view manager " + name));
        assertEquals(asList("BrazeHelper", "FabricHelper", "Fetch"), new ArrayList<>(modules.keySet()));
        assertEquals(asList("RCTNestedScrollView", "TouchThroughView", "TouchThroughWrapper"), new ArrayList<>(viewManagers.keySet()));
    }
}
