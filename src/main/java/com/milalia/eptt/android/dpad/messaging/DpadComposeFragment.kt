package com.milalia.eptt.android.dpad.messaging

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.dpad.inject.SoftKeyManager
import app.injection.CallbackDispatcher
import app.messaging.ui.DpadComposeFocusListener
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.fragment.MessageComposeFragment
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The D-pad compose screen: the compose screen with soft keys (CHAT while the text field has
 * focus, SCROLL otherwise) and sharing of a thread image from its context menu, once the storage
 * permission is granted.
 */
class DpadComposeFragment : MessageComposeFragment() {

    companion object {
        private const val TAG = "DpComposeFrag"
        const val PLACEHOLDER_ID = -1
    }

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var toolbarController: ESChatToolbarController

    /**
     * The image whose context menu is open, shared once the permission result arrives.
     */
    @JvmField
    var pendingImage: String? = null

    private val sharePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { CallbackDispatcher(this, 1).onActivityResult(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the D-pad activity's own toolbar heads this screen, with the conversation's title
        composeBinding.appBar.visibility = View.GONE
        tabViewModel.statusText.observe(viewLifecycleOwner) { toolbarController.setToolbarTitle(it) }
        view.findViewById<View>(R.id.edtMessageCompose)?.onFocusChangeListener = DpadComposeFocusListener(this)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.cxtId_share_image && pendingImage != null) {
            sharePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return true
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Publishes the image file to the media store off the main thread, then offers it to the
     * share chooser.
     */
    fun shareImageAsync(file: String) {
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) {
                try {
                    MediaStore.Images.Media.insertImage(
                        requireContext().contentResolver, file, File(file).name, null
                    )
                } catch (e: Exception) {
                    Debugger.e(TAG, "shareImageAsync failed", e)
                    null
                }
            }
            if (uri == null) return@launch
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
            startActivity(Intent.createChooser(intent, getString(R.string.share_image)))
        }
    }
}
