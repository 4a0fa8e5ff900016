/*
 * Draws text captions onto a base64-encoded image and returns the result as a base64 JPEG.
 * addTextToImage decodes the input into a bitmap and hands it, with the layout list, to
 * drawTextOnImage. It then compresses the returned copy at quality 100 and settles the promise.
 * drawTextOnImage draws on a mutable ARGB_8888 copy and returns null if any drawing step throws;
 * addTextToImage turns that null into a rejection.
 */
package com.garmenix.hackenaiapp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Base64
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.ByteArrayOutputStream

class ImageOverlayModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "ImageOverlayModule"
    }

    @ReactMethod
    fun addTextToImage(imageBase64: String, layouts: ReadableArray, promise: Promise) {
        Log.d("ImageOverlayModule", "Start generating img")
        try {
            val decodedBytes = Base64.decode(imageBase64, Base64.DEFAULT)
            val overlayImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            // If the bytes do not decode to an image, decodeByteArray returns null and the !!
            // throws, which the catch below turns into a rejection.
            val resultBitmap = drawTextOnImage(overlayImage!!, layouts)

            val outputStream = ByteArrayOutputStream()
            // The elvis branch rejects when drawTextOnImage returned null, meaning some layout
            // threw while being drawn.
            resultBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                ?: return promise.reject("Image processing error", "Result bitmap is null")
            val encodedImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
            promise.resolve(encodedImage)
        } catch (e: Exception) {
            promise.reject("Image processing error", e)
        }
    }

    private fun drawTextOnImage(bitmap: Bitmap, layouts: ReadableArray): Bitmap? {
        try {
            val resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(resultBitmap)

            for (i in 0 until layouts.size()) {
                // Entries missing the map, text or position are skipped silently. Color, alignment
                // and font fall back to white, left and the bold font asset.
                val layout: ReadableMap = layouts.getMap(i) ?: continue
                val text = layout.getString("text") ?: continue
                val position = layout.getMap("position") ?: continue
                val color = layout.getString("color") ?: "#FFFFFF"
                // fontSize has no fallback, so if getDouble throws, the loop stops and the whole
                // result becomes null.
                val fontSize = layout.getDouble("fontSize").toFloat()
                val textAlign = layout.getString("textAlign") ?: "left"
                val fontFamily = layout.getString("fontFamily") ?: "ProximaNova-Bold.ttf"

                val font = Typeface.createFromAsset(
                    reactApplicationContext.assets,
                    "fonts/$fontFamily"
                )

                val paint = Paint().apply {
                    isAntiAlias = true
                    this.textSize = fontSize
                    this.color = Color.parseColor(color)
                    typeface = font
                }

                val textWidth = paint.measureText(text)
                // A missing or null coordinate defaults to the centre of the source bitmap. y is
                // the text baseline, as drawText expects.
                var x = if (position.hasKey("x") && !position.isNull("x")) {
                    position.getDouble("x")
                } else {
                    bitmap.width / 2.0
                }
                val y = if (position.hasKey("y") && !position.isNull("y")) {
                    position.getDouble("y")
                } else {
                    bitmap.height / 2.0
                }

                // Alignment shifts x so it marks the middle or right end of the text. For example,
                // x 100 with width 40 and "center" starts drawing at 80.
                when (textAlign) {
                    "center" -> x -= textWidth / 2.0
                    "right" -> x -= textWidth
                }
                canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
            }
            return resultBitmap
        } catch (e: Exception) {
            Log.e("ImageOverlayModule", "Error drawing text on image", e)
            return null
        }
    }
}
