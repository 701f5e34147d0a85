/*
 * Turns a URL-safe Base64 image string into a bitmap through Glide, saves it to the gallery and
 * reports the outcome. The save result lands in saveState as SUCCESS or FAILED, starting from
 * DEFAULT. When emitEvent is set, the saved image's URI also goes to the registered
 * ImageUriCallback listeners. Glide calls back asynchronously, so results arrive only through
 * these two channels.
 */
package com.milalia.eptt.android.dpad.messaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Base64
import util.CallbackRegistry
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.MutableStateFlow
import app.messaging.ui.ImageUriCallback
import app.layout.AppUtils

class DpadImageLoader {

    val events = CallbackRegistry<ImageUriCallback>()

    val saveState = MutableStateFlow(ImageSaveState.DEFAULT)

    /**
     * The two branches together cover every boolean, so each report leaves saveState at SUCCESS or
     * FAILED.
     */
    val showSuccessOrFailCb: (Boolean) -> Unit = { flag ->
        Debugger.i("TAG", "showSuccessOrFailCb  : image save cb $flag")
        when {
            flag -> saveState.value = ImageSaveState.SUCCESS
            flag.not() -> saveState.value = ImageSaveState.FAILED
        }
    }

    fun decodeDpadBitmap(
        bitmap: String,
        context: Context,
        emitEvent: Boolean,
    ) {
        // Disk caching is off, so every call decodes the string anew.
        Glide.with(context).asBitmap()
            .load(Base64.decode(bitmap, Base64.URL_SAFE))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Debugger.i("TAG", "onResourceReady : image ready to save")
                    val saveUri = AppUtils.saveBitmapToGallery(
                        context,
                        resource,
                        showSuccessOrFailCb,
                    )
                    // Nothing is sent when emitEvent is false or the save gives back no URI.
                    if (emitEvent) {
                        saveUri?.let {
                            events.notify { onImageUriPicked(it) }
                        }
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A load failure never reaches the gallery save, so the failure is reported
                    // here.
                    showSuccessOrFailCb.invoke(false)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

            })
    }
}
