/*
 * Runs ImageOverlayModule once on the image file named by the "image" system property, with text
 * layouts read as JSON from "layouts". The bridge method turns that JSON into the React Native map
 * and array types the module expects. A resolved Base64 result is written beside the input as
 * "<image>-overlay.jpg", and a rejection is printed. It then emits the "state" property through
 * AppStateModule and prints what the "appStateChange" listener receives.
 */
package com.garmenix.hackenaiapp

import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayExample {
    @Test
    fun run() {
        val host = JsHost()
        val image = File(System.getProperty("image"))
        val call = JsPromise()
        (host.modules["ImageOverlayModule"] as ImageOverlayModule).addTextToImage(
            Base64.encodeToString(image.readBytes(), Base64.DEFAULT),
            bridge(JSONArray(System.getProperty("layouts"))) as JavaOnlyArray, call.promise)
        // The !! needs addTextToImage to have settled the promise before it returns.
        val (method, result) = call.settled!!
        if (method == "resolve") {
            val out = File("$image-overlay.jpg")
            out.writeBytes(Base64.decode(result as String, Base64.DEFAULT))
            println("Image written: $out")
        } else {
            println("Rejected: ${call.settled}")
        }
        host.listeners["appStateChange"] = { println("appStateChange: $it") }
        (host.modules["AppStateModule"] as AppStateModule).emitAppStateChange(System.getProperty("state"))
    }

    /** JSON as the bridge hands it on. */
    private fun bridge(value: Any?): Any? = when (value) {
        is JSONObject -> JavaOnlyMap.of(*value.keys().asSequence().flatMap { listOf(it, bridge(value[it])) }.toList().toTypedArray())
        is JSONArray -> JavaOnlyArray.from((0 until value.length()).map { bridge(value[it]) })
        // JSONObject.NULL becomes null, as a JavaScript null would.
        JSONObject.NULL -> null
        else -> value
    }
}
