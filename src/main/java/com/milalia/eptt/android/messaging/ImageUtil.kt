/*
 * Shrinks a bitmap until its JPEG encoding at quality 50 fits within 1 MiB, and reports progress
 * as dialog events. resizeImage measures the bitmap with getJpegSize. It then scales the original
 * bitmap by a shrinking factor for up to ten attempts, and checks the shared volatile cancel flag
 * before each one. Progress events pass through runIfNotOpenHouse to emitImageViewState and on to
 * imageViewStateFlow.
 */
package com.milalia.eptt.android.messaging

import android.graphics.Bitmap
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.jcommon.Debugger
import app.messaging.DialogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import kotlin.math.hypot
import kotlin.math.min

private const val TAG = "IU"

class ImageUtil constructor(
    val appScope: CoroutineScope,
    val uiTunable: UiTunables,
) {

    /**
     * signal to allow users to cancel the scaling
     *
     */
    @Volatile
    var scalingCancelled = false

    /**
     * Returns the byte length of the JPEG encoding, or -1 for a null bitmap or a failed
     * compression; -1 also ends the resize loop, since it is not above 1 MiB.
     */
    fun getJpegSize(bitmap: Bitmap?): Int {
        Debugger.i(TAG, "getJpegSize")
        if (bitmap == null) {
            return -1
        }
        var size = -1
        try {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            val imageInByte: ByteArray = stream.toByteArray()
            stream.close()
            size = imageInByte.size
        } catch (e: Exception) {
            Debugger.e(TAG, "getJpegSize Error getting jpeg size", e)
        }
        return size
    }

    /**
     * resizeImage never clears this flag, so it stays set, and every later resize returns null
     * until false is passed here.
     */
    fun cancelScaling(isCancelled: Boolean) {
        Debugger.i(TAG, "imageScaling cancelScaling: $scalingCancelled -> $isCancelled")
        scalingCancelled = isCancelled
    }

    @Suppress("NestedBlockDepth")
    fun resizeImage(bitmap: Bitmap?): Bitmap? {
        Debugger.i(TAG, "resizeImage start")
        var scaledBitMap: Bitmap? = null
        var count = 0
        bitmap?.run {
            val width = width
            val height = height

            // Cache these to avoid multiple method calls
            val byteCount = allocationByteCount
            val h = width.toDouble()
            val w = height.toDouble()

            // Ratio of the shorter side to the diagonal, used to scale the shrink factor
            val ratio = min(h, w) / hypot(h, w)
            val two = 1048576.0 // 1024 * 1024 bytes
            runIfNotOpenHouse { emitImageViewState(DialogEvent.Measuring) }

            var mbs = getJpegSize(bitmap)
            runIfNotOpenHouse { emitImageViewState(DialogEvent.Measured) }
            Debugger.i(TAG, "resizeImage loop start width=$width height=$height MBs=${mbs / _1MB} ")
            runIfNotOpenHouse {
                if (mbs > _1MB) emitImageViewState(DialogEvent.Scaling)
            }
            while (mbs > _1MB && count < 10) {
                // bail from loop if this process was cancelled
                if (scalingCancelled || (scalingCancelled && uiTunable.isSmallScreenOrNoTouch())) break
                // byteCount comes from the original bitmap, so this term is the same on every
                // attempt; only count changes the factor.
                val amountOverMax = (byteCount.toDouble() - two) / byteCount
                val backOffUnderMax = count.toDouble() * 0.05
                // Example: 4000x3000 ARGB_8888 gives byteCount 48,000,000 and amountOverMax ≈
                // 0.978, so attempt 0 uses 1 − 0.978·0.6 ≈ 0.413 (1652x1239) and attempt 1 uses ≈
                // 0.383.
                val percentage = 1.0 - (amountOverMax + backOffUnderMax) * ratio
                val resizeWidth = h * percentage
                val resizeHeight = w * percentage
                Debugger.i(
                    TAG,
                    "resizeImage loop before count=$count width=$width height=$height " +
                        "MBs=${mbs / _1MB} percentage=$percentage",
                )
                // Once (amountOverMax + 0.05·count)·ratio reaches 1, the factor is zero or
                // negative; the attempt is skipped, but count still advances.
                if (resizeWidth > 0 && resizeHeight > 0) {
                    try {
                        // Frees the previous attempt, but not the caller's bitmap, which
                        // createScaledBitmap can return unchanged when the size matches.
                        scaledBitMap?.run {
                            if (!isRecycled && this != bitmap) {
                                recycle()
                            }
                        }
                        scaledBitMap = null
                        // Each attempt scales from the original bitmap rather than the previous
                        // result.
                        scaledBitMap = Bitmap.createScaledBitmap(
                            bitmap,
                            resizeWidth.toInt(),
                            resizeHeight.toInt(),
                            false,
                        )
                        mbs = getJpegSize(scaledBitMap)
                        Debugger.i(
                            TAG,
                            "resizeImage loop after count=$count " +
                                "resized bitmap width=${scaledBitMap?.width} " +
                                "resized bitmap height=${scaledBitMap?.height} MBs=${mbs / _1MB}  " +
                                "percentage=$percentage",
                        )
                    } catch (e: Exception) {
                        // After a failed attempt mbs keeps its prior value, so the loop tries
                        // again with a smaller factor.
                        Debugger.e(TAG, "resizeImage exception=$e stacktrace=${e.stackTrace}")
                    }
                }

                count++
            }
            runIfNotOpenHouse {
                val state = if (scalingCancelled) DialogEvent.Cancelled else DialogEvent.Finished
                emitImageViewState(state)
                Debugger.i(TAG, "resizeImage imageViewState = ${state.label}")
            }
            Debugger.i(
                TAG,
                "resizeImage :: FIN of image size MBs=${mbs / _1MB} count =${count}scalingCancelled =$scalingCancelled",
            )
        } ?: Debugger.i(TAG, "resizeImage null bitmap")
        // No bitmap is returned if a user cancels the operation
        if (scalingCancelled) return null
        // When the JPEG already fit, or no attempt produced a bitmap, the original is returned.
        return scaledBitMap ?: bitmap
    }

    /**
     * Runs the block only when isSmallScreenOrNoTouch() is true; otherwise no dialog events are
     * sent.
     */
    fun runIfNotOpenHouse(block: () -> Unit) {
        block.takeIf { uiTunable.isSmallScreenOrNoTouch() }?.invoke()
    }

    /**
     * Each event is emitted from its own coroutine in appScope, so resizeImage does not wait on
     * collectors.
     */
    private fun emitImageViewState(viewState: DialogEvent) {
        Debugger.i(TAG, "emitImageViewState viewState = ${viewState.label}")
        appScope.launch {
            imageViewStateFlow.emit(viewState)
        }
    }

    /**
     * Created with no replay or buffer, so an event emitted while nobody collects is dropped.
     */
    val imageViewStateFlow: MutableSharedFlow<DialogEvent?> = MutableSharedFlow()
}

/**
 * Log lines divide by this limit with integer division, so sizes under 1 MiB log as 0.
 */
private const val _1MB = 1048576
