/*
 * Shows one image from the conversation image cache and lets the user save it to the gallery or
 * share it. When the view is created, the fragment installs its toolbar as the support action bar
 * and observes requestImage. Each request stores a cached Base64 string in imageData, and
 * decodeImageBitmap turns that string into a resized Bitmap for the GestureImageView. Save and
 * share both decode imageData again. When WRITE_EXTERNAL_STORAGE is not granted and isApiAtLeastQ
 * is false, each first asks for that permission through a launcher that runs it again once the
 * permission is granted. Tapping the image toggles immersive mode, which hides or shows the
 * toolbar and the system bars together.
 */
package com.milalia.eptt.android.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.ImageViewerBindingBase
import app.permission.PermissionUtils
import app.ui2.KeyActionUtils
import app.ui3.AppUiKt
import app.util.CommonUtils
import util.setVisibleOrGone
import app.viewmodel.ChatInfoViewModel
import com.alexvasilkov.gestures.views.GestureImageView
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.messaging.ImageUtil
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class ViewImageFragment : BaseFragment(ViewState.ViewImageViewState.INSTANCE), View.OnClickListener {
    private lateinit var viewImageBinding: ImageViewerBindingBase

    @Inject
    lateinit var eschatFactory: ViewModelProvider.Factory
    /**
     * Created lazily with the injected factory on first use, which only shareImage triggers, so
     * eschatFactory is already injected by then.
     */
    private val viewMessVm by viewModels<ChatInfoViewModel> { eschatFactory }

    @Inject
    lateinit var imageUtil: ImageUtil
    private lateinit var toolBarTitle: TextView
    lateinit var imageView: GestureImageView
    /**
     * URL-safe Base64 text of the current image. It is null until a request arrives with a
     * positive id that has a cache entry.
     */
    var imageData: String? = null
    /**
     * Starts false, so the first tap hides the toolbar and the system bars.
     */
    private var immersiveMode: Boolean = false

    companion object {
        /**
         * Lives in the companion as an extension so that the save path's catch block and
         * showSuccessOrFailToast share one failure message.
         */
        private fun ViewImageFragment.showSaveFailure() {
            Debugger.i("VIMF", "save image operation failed")
            showMessage(getString(R.string.save_image_failure))
        }
    }

    // *** Generic views Lifecycle ***
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment system adds the returned root to container
        // itself.
        viewImageBinding = ImageViewerBindingBase.inflate(inflater, container, false)
        return viewImageBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFullScreenActionBar(isCallInProgress())
        toolBarTitle = viewImageBinding.txtToolBarTitle
        imageView = viewImageBinding.imvImmersiveMode
        imageView.setOnClickListener(this) //tap to toggle immersive mode

        // In landscape, this layout's toolbar becomes the activity's support action bar. In
        // portrait it heads the activity's menu, which holds Share and Save.
        if (!orientationManager.isDefaultStrategy) {
            (activity as AppCompatActivity).run {
                setSupportActionBar(viewImageBinding.toolbar)
                supportActionBar?.setDisplayShowTitleEnabled(true)
                toolBarTitle.text = this@ViewImageFragment.getString(R.string.view_image)
                viewImageBinding.txtToolBarTitle.text = this@ViewImageFragment.getString(R.string.view_image)
                viewImageBinding.toolbar.setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
            }
        } else {
            (activity as AppCompatActivity).setSupportActionBar(viewImageBinding.toolbar)
        }

        // The image is looked up in cachedImages by conversation id and shown. An id of zero or
        // below, or an id with no cache entry, leaves imageData null: no picture, and save and
        // share find no bitmap.
        messageViewModel.requestImage.observe(viewLifecycleOwner) { request ->
            request?.let {
                Debugger.i("VIMF", "getImageData ${it.conversationId}")
                imageData = if (it.conversationId > 0)
                    messageViewModel.cachedImages[it.conversationId] else null
                // decodeImageBitmap reads the imageData assigned just above, so these two lines
                // must stay in this order. A null result sets a null bitmap and clears the view.
                imageView.setImageBitmap(decodeImageBitmap())
                Debugger.i("VIMF", "got image")
            }
        }
    }

    override fun onPause() {
        // The call observers from BaseFragment are removed and the binding is released on every
        // pause, before super.onPause runs.
        super.removeCallObservers()
        messageViewModel.requestImage.removeObserver { }
        viewImageBinding.run { unbind() }
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Outside the default orientation strategy the menu is cleared first, so only
        // menu_view_image's items remain. Otherwise they are added to whatever is already in the
        // menu.
        if (!orientationManager.isDefaultStrategy)
            menu.clear()
        inflater.inflate(R.menu.menu_view_image, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch returns false, so the activity's onOptionsItemSelected still receives the
        // item after a share or save has started.
        return when (item.itemId) {
            R.id.share_image -> {
                shareImage()
                false //allow activity to handle too
            }
            R.id.save_image -> {
                saveImage()
                false //allow activity to handle too
            }
            else -> {
                false //allow activity to handle too
            }
        }
    }

    // *** Additional Methods ***
    override fun onClick(v: View) {
        when (v.id) {
            // Only taps on the image view registered in onViewCreated toggle the mode. Other ids
            // are ignored.
            R.id.imvImmersiveMode -> {
                immersiveMode = !immersiveMode
                when (immersiveMode) {
                    true -> {
                        setToolbarVisible(false)
                        setSystemUiHidden(true)
                    }
                    false -> {
                        setToolbarVisible(true)
                        setSystemUiHidden(false)
                    }
                }
            }
        }
    }

    private fun setSystemUiHidden(hide: Boolean) {
        // The flag is inverted because AppUiKt takes visibility: hide set to true means the bars
        // are not visible. Without an activity nothing changes.
        activity?.let { AppUiKt.setSystemBarsVisible(it.window, !hide) }
    }

    private fun setToolbarVisible(visible: Boolean) {
        viewImageBinding.toolbar.setVisibleOrGone(visible)
    }

    private fun decodeImageBitmap(): Bitmap? {
        var imageBitmap: Bitmap? = null
        imageData?.let {
            // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'.
            val decodedBytes = Base64.decode(it, Base64.URL_SAFE)
            val util = imageUtil
            var loadedBitmap: Bitmap? = null
            try {
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds false the pixels are decoded, not just the dimensions.
                options.inJustDecodeBounds = false
                loadedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size, options)
            } catch (e: Exception) {
                // A failed decode is only logged. loadedBitmap stays null and is still passed to
                // resizeImage.
                Debugger.e("IU", "loadBitmap Error loading bitmap image", e)
            }
            // Callers receive whatever resizeImage returns, so their null checks depend on it.
            imageBitmap = util.resizeImage(loadedBitmap)
        }
        return imageBitmap
    }

    /** Requests WRITE_EXTERNAL_STORAGE permission before saving to the gallery. */
    private val saveImageLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Debugger.i("VIMF", "saveImage permission granted")
            // On grant, saveImage runs again and now passes the permission check. A denial does
            // nothing and shows no message.
            saveImage()
        }
    }

    fun saveImage() {
        //check if storage permission if needed:
        if (!PermissionUtils.isPermissionGranted(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && !KeyActionUtils.isApiAtLeastQ()) {
            Debugger.i("VIMF", "saveImage write storage perm is needed")
            saveImageLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            // The progress message is shown before the coroutine is launched, so it appears even
            // when decoding then yields nothing.
            showMessage(getString(R.string.save_image_progress), 0)
            // lifecycleScope runs this on the main dispatcher and cancels it if the fragment's
            // lifecycle is destroyed first.
            lifecycleScope.launch {
                decodeImageBitmap()?.let { bitmap ->
                    try {
                        // saveBitmapToGallery is handed showSuccessOrFailToast. An exception
                        // thrown by the call goes to showSaveFailure instead, and a null bitmap
                        // reports failure through the same lambda.
                        CommonUtils.saveBitmapToGallery(
                            this@ViewImageFragment.requireContext(), bitmap, showSuccessOrFailToast
                        ) }
                    catch (e: Exception) { showSaveFailure() }
                } ?: showSuccessOrFailToast(false) //failure
            }
        }
    }

    /**
     * As a property it is set when the fragment is constructed, so it is ready before saveImage or
     * shareImage can run.
     */
    private val showSuccessOrFailToast = { success: Boolean ->
        when (success) {
            true -> {
                Debugger.i("VIMF", "save image operation succeeded")
                showMessage(getString(R.string.save_image_sucess))
            }
            false -> showSaveFailure()
        }
    }

    /** Requests WRITE_EXTERNAL_STORAGE permission before sharing. */
    private val shareImageLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Debugger.i("VIMF", "shareImage permission granted")
            // On grant, shareImage runs again and passes the permission check. A denial is silent.
            shareImage()
        }
    }

    fun shareImage() {
        //check if storage permission if needed:
        if (!PermissionUtils.isPermissionGranted(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && !KeyActionUtils.isApiAtLeastQ()) {
            Debugger.i("VIMF", "shareImage write storage perm is needed")
            // The early return leaves the share to the launcher's callback.
            shareImageLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        // Sharing first saves the bitmap to the gallery through the same call and callback as
        // saveImage. The value that call returns is what EXTRA_STREAM carries.
        decodeImageBitmap()?.let { bitmap ->
            showMessage(getString(R.string.share_image_progress), 0)
            CommonUtils.saveBitmapToGallery(requireContext(), bitmap, showSuccessOrFailToast)?.let { uri ->
                val serviceText = viewMessVm.getServiceStatusText() ?: getString(R.string.na)
                val username = viewMessVm.commonUseCase.getConfiguration()?.username ?: getString(R.string.na)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "image/png"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the stream Uri
                // without holding a storage permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val subject = String.format(
                    getString(R.string.share_image_subject), getString(R.string.app_name)
                )
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "$subject from $username@$serviceText")
                val text = String.format(
                    getString(R.string.share_image_msg), getString(R.string.app_name)
                )
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                try {
                    // When no app handles ACTION_SEND, or starting the chooser throws, only a
                    // warning is logged and the user sees nothing further.
                    if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(Intent.createChooser(
                            shareIntent, getString(R.string.share_via)))
                    } else {
                        Debugger.w("VIMF", "Fail buildShareImageIntent: no app")
                    }
                } catch (e: Exception) {
                    Debugger.w("VIMF", "Fail buildShareImageIntent: $e")
                }
                // This return leaves shareImage itself, not just the let block, so the failure
                // message below is skipped.
                return //success
            }
            // Reached only when a bitmap was decoded but the gallery save returned null. A null
            // bitmap skips both the share and this message.
            showMessage(getString(R.string.share_image_failure), 0)
        }
    }
}
