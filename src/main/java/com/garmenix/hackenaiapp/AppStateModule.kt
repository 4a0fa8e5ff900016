/*
 * Lets JavaScript send an app-state string back out as an "appStateChange" event.
 * emitAppStateChange passes the string to sendEvent, which emits it through the React Native
 * device event emitter.
 */
package com.garmenix.hackenaiapp

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule

@ReactModule(name = AppStateModule.NAME)
class AppStateModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * getName returns this same string, so JavaScript finds the module under it.
         */
        const val NAME = "AppStateModule"
    }

    override fun getName(): String {
        return NAME
    }

    private fun sendEvent(eventName: String, params: String) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    @ReactMethod
    fun emitAppStateChange(state: String) {
        sendEvent("appStateChange", state)
    }
}
