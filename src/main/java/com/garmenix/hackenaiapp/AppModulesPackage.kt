/*
 * Builds both modules on the shared context on every call. JsHost keys them by name, so each
 * module needs a distinct name.
 */
package com.garmenix.hackenaiapp

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Hands the app's native modules to the React Native host; it has no view managers. */
class AppModulesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(AppStateModule(reactContext), ImageOverlayModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
