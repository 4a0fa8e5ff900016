/*
 * Drives the package through JsHost and checks three things: the module names, that app state
 * passes through unchanged, and that addTextToImage places, colours, aligns and skips text layouts
 * and rejects bad input. overlay draws layouts on a blank 200x100 PNG and returns the settle list.
 * ink bounds the pixels near a colour so that assertions can compare the result with the requested
 * positions.
 */
package com.garmenix.hackenaiapp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppModulesPackageTest {
    @Test
    fun registersBothModulesByTheirJavaScriptNames() {
        assertEquals(setOf("AppStateModule", "ImageOverlayModule"), JsHost().modules.keys)
    }

    @Test
    fun appStateReachesListenersUnchanged() {
        val host = JsHost()
        var got: Any? = null
        host.listeners["appStateChange"] = { got = it }
        (host.modules["AppStateModule"] as AppStateModule).emitAppStateChange("background")
        assertEquals("background", got)
    }

    private fun overlay(vararg layouts: Any?, image: String? = null): List<Any?> {
        val png = ByteArrayOutputStream()
        // Fully transparent, so any matching pixel comes from drawn text; PNG ignores the quality
        // argument of 0.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png)
        val call = JsPromise()
        (JsHost().modules["ImageOverlayModule"] as ImageOverlayModule).addTextToImage(
            image ?: Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), JavaOnlyArray.from(layouts.toList()), call.promise)
        return call.settled!!
    }

    /**
     * The pairs in more are put after the defaults, so a repeated key such as "text" or "position"
     * overrides them.
     */
    private fun text(x: Any?, y: Any?, vararg more: Any?) =
        JavaOnlyMap.of("text", "EE", "position", JavaOnlyMap.of("x", x, "y", y), "fontSize", 30, *more)

    /** Where the resolved 200x100 image has pixels near [colour], or null. */
    private fun ink(settled: List<Any?>, colour: Long): Rect? {
        val bytes = Base64.decode(settled[1] as String, Base64.DEFAULT)
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(200 to 100, image.width to image.height)
        var bounds: Rect? = null
        for (x in 0 until 200) for (y in 0 until 100) {
            val p = image.getPixel(x, y)
            // Sums the red, green and blue differences, using shifts 16, 8 and 0, and ignores
            // alpha. A transparent pixel is 255 off red and 765 off white, so it never counts.
            if (listOf(16, 8, 0).sumOf { abs((p shr it and 255) - (colour shr it and 255).toInt()) } < 150)
                bounds = bounds?.apply { union(x, y) } ?: Rect(x, y, x, y)
        }
        return bounds
    }

    @Test
    fun drawsEachTextInItsColourWhereItIsPlaced() {
        val settled = overlay(text(10, 40, "color", "#FF0000"), text(120, 90, "color", "#00FF00"))
        val red = ink(settled, 0xFF0000)!!
        val green = ink(settled, 0x00FF00)!!
        // E has no descender, so an ink bottom just above y shows that y is the baseline and x is
        // the left edge.
        assertTrue(red.left >= 10 && red.right < 120 && red.bottom in 36..40 && green.left >= 120 && green.bottom in 86..90)
    }

    @Test
    fun alignsAndCentresTextAndSkipsIncompleteEntries() {
        val right = ink(overlay(text(100, 40, "textAlign", "right")), 0xFFFFFF)!!
        val center = ink(overlay(text(100, 40, "textAlign", "center")), 0xFFFFFF)!!
        // A position without usable x and y puts the left edge near 100 and the baseline near 50,
        // the middle of the image.
        val centre = ink(overlay(text(0, 0, "position", JavaOnlyMap.of("x", null))), 0xFFFFFF)!!
        assertTrue(right.right in 96..100 && abs(center.centerX() - 100) <= 2)
        assertTrue(centre.left in 100..104 && centre.bottom in 46..50)
        // The default colour is white, so no white ink means the null entry, null text and null
        // position drew nothing without rejecting.
        val skipped = overlay(null, text(10, 40, "text", null), text(10, 40, "position", null), text(10, 40, "color", "#FF0000"))
        assertTrue(ink(skipped, 0xFFFFFF) == null && ink(skipped, 0xFF0000) != null)
    }

    @Test
    fun rejectsBadImagesAndUnknownColours() {
        // Undecodable Base64, bytes that are not an image, and an unknown colour all reject with
        // the same code.
        for (settled in listOf(overlay(image = "%%%"), overlay(image = "bm90IGFuIGltYWdl"), overlay(text(10, 40, "color", "#GG0000"))))
            assertEquals(listOf("reject", "Image processing error"), settled.take(2))
    }
}
