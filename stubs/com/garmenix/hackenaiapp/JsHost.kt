// Stand-in for React Native's host and JavaScript side, which can't run here, on Robolectric.
package com.garmenix.hackenaiapp

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment

class JsHost {
    val listeners = mutableMapOf<String, (Any?) -> Unit>()
    /**
     * Events reach the named listener synchronously, and a name with no listener is dropped,
     * whereas React Native delivers them to JavaScript asynchronously.
     */
    private val emitter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RCTDeviceEventEmitter::class.java)) { _, _, a ->
        listeners[a[0]]?.invoke(a[1])
    }
    private val context = object : BridgeReactContext(RuntimeEnvironment.getApplication()) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>) = emitter as T
    }
    val modules = AppModulesPackage().createNativeModules(context).associateBy { it.name }
}

/** Holds the one settle: "resolve" or "reject", then its arguments; a second one fails. */
class JsPromise {
    var settled: List<Any?>? = null
    val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
        check(settled == null)
        settled = listOf(m.name) + a
    } as Promise
}
