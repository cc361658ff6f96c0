/*
 * Checks two of the app's packages through Example. FabricHelper's logError must leave one log
 * entry under the Crashlytics tag whose throwable carries the message. FetchPackage must give the
 * Fetch module and no view managers.
 */
package com.selveto.hungryjacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selveto.hungryjacks.fabric.FabricModule;
import com.selveto.hungryjacks.fetch.FetchPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void fabricHelperLogErrorRecordsOneNonFatalReportWithTheMessage() throws Exception {
        // The module is found by the JS name its getName returns.
        FabricModule fabric = (FabricModule) new Example().modules.get("FabricHelper");
        fabric.logError("checkout failed");
        // Robolectric's ShadowLog captures android.util.Log calls, which can then be read by tag.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(1, reports.size());
        assertEquals("checkout failed", reports.get(0).throwable.getMessage());
    }

    @Test
    public void fetchPackageGivesTheFetchModuleAndNoViews() throws Exception {
        Example app = new Example();
        // Finds the package by type among those MainApplication lists; get throws if none is
        // found.
        ReactPackage fetch = app.packages.stream().filter(p -> p instanceof FetchPackage).findFirst().get();
        // A fresh context wraps Example's themed context, apart from the one Example built for its
        // own lookups.
        ReactApplicationContext reactContext = new ReactApplicationContext(app.context);
        List<NativeModule> modules = fetch.createNativeModules(reactContext);
        assertEquals(1, modules.size());
        assertEquals("Fetch", modules.get(0).getName());
        assertTrue(fetch.createViewManagers(reactContext).isEmpty());
    }
}
