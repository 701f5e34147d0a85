/*
 * Turns image URIs into Base64 JPEG strings for sending. convertUri decodes and resizes the image
 * through loadBitmap, reads its EXIF orientation through getOrientation, rotates the bitmap
 * upright, then compresses and encodes it; convertUris runs that over a list and gathers distinct
 * results. The bitmap, orientation and encodedImage fields are overwritten on every convertUri
 * call, so they hold only the latest image's state.
 */
package com.milalia.eptt.android.images

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64
import app.core.DebugLog
import app.dispatch.DispatcherProvider
import androidx.exifinterface.media.ExifInterface
import app.image.ImageUriDecoder
import com.milalia.eptt.android.messaging.ImageUtil
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class SendImageHelperImpl(
    private val cxt: Context,
    private val dispatcher: DispatcherProvider,
    private val imageUtil: ImageUtil
) : ImageUriDecoder {

    private var bitmap: Bitmap? = null
    private var orientation = -1
    private var encodedImage: ByteArray? = null

    override suspend fun convertUri(uri: Uri?): String? = withContext(dispatcher.ioDispatcher()) {
        // Cleared first so that a URI that fails to decode yields null rather than the previous
        // call's encoding.
        encodedImage = null
        bitmap = loadBitmap(uri)
        Debugger.i(TAG, " bitmapDimensions" + " height=" + bitmap?.height + " width=" + bitmap?.width)
        orientation = getOrientation(cxt.contentResolver, uri)
        Debugger.i(TAG, "current image orientation $orientation")
        if (bitmap != null) {
            // Maps EXIF orientation codes to a clockwise angle: 6 gives 90, 3 gives 180 and 8
            // gives 270; any other code, including -1, leaves the image unrotated.
            val rotationAngle = when (orientation) {
                // if the orientation of the bitmap doesn't have to change we send the bitmap as it is.
                8 -> 270f
                3 -> 180f
                6 -> 90f
                else -> 0f
            }
            var rotatedBitmap = bitmap
            if (rotationAngle != 0f) {
                val matrix = Matrix()
                matrix.setRotate(rotationAngle)
                // createBitmap with the rotation matrix returns a new bitmap; a 90 or 270 degree
                // turn swaps the sides, so a 400×300 bitmap becomes 300×400, and the last argument
                // asks for filtering.
                rotatedBitmap = Bitmap.createBitmap(
                    rotatedBitmap!!,
                    0,
                    0,
                    rotatedBitmap.width,
                    rotatedBitmap.height,
                    matrix,
                    true
                )
            }
            encodedImage = try {
                val baos = ByteArrayOutputStream()
                // JPEG at quality 50, then Base64 with URL_SAFE, which uses '-' and '_' in place
                // of '+' and '/'.
                rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                Base64.encode(baos.toByteArray(), Base64.URL_SAFE)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        Debugger.i(TAG, "processImage image resizing done sending")
        // Base64 output is ASCII, so reading the bytes as UTF-8 gives the encoded text unchanged.
        return@withContext if (encodedImage != null) encodedImage!!.toString(Charsets.UTF_8) else null
    }

    // Reads the EXIF orientation; -1 when the image can't be opened.
    private fun getOrientation(
        resolver: ContentResolver,
        photoUri: Uri?
    ): Int {
        var result = -1
        var input: InputStream? = null
        try {
            input = photoUri?.let { resolver.openInputStream(it) }
            if (input != null) {
                // A missing orientation tag also yields -1, which leads to no rotation.
                result = ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
            }
        } catch (e: IOException) {
            DebugLog.exception(e)
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                DebugLog.exception(e)
            }
        }
        return result
    }

    override suspend fun convertUris(uris: ArrayList<Uri>): ArrayList<String> =
        withContext(dispatcher.mainDispatcher()) {
            val listOfImages = arrayListOf<String>()
            // the first entry is skipped
            uris.drop(1).forEach { uri ->

                val convertedUri = convertUri(uri)
                // Duplicates are found by comparing encoded strings, so for [a, b, b] the first b
                // is added and the second is skipped when it encodes to the same string.
                if (convertedUri != null && !listOfImages.contains(convertedUri)) {
                    Debugger.i(TAG, "adding the image")
                    listOfImages.add(convertedUri)
                }
            }
            return@withContext listOfImages
        }

    private fun loadBitmap(uri: Uri?): Bitmap? {
        var returnedBitmap: Bitmap? = null
        if (uri == null) {
            return null
        }
        try {
            val resolver = cxt.contentResolver
            val onlyBoundsOptions = BitmapFactory.Options()
            val input = resolver.openInputStream(uri)
            // With inJustDecodeBounds false the stream's full pixels are decoded, not only its
            // dimensions.
            onlyBoundsOptions.inJustDecodeBounds = false
            val originalBitmap = input?.use { BitmapFactory.decodeStream(it, null, onlyBoundsOptions) }
            returnedBitmap = imageUtil.resizeImage(originalBitmap)
        } catch (e: java.lang.Exception) {
            Debugger.e("IU", "loadBitmap Error loading image", e)
        }
        return returnedBitmap
    }

    companion object {
        private const val TAG = "SMH"
    }

}
