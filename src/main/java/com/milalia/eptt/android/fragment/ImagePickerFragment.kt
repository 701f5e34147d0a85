/*
 * Shows a bottom-sheet grid of device images read from MediaStore and hands the chosen image URIs
 * to an ImageSelectionListener, taken from the host activity or the parent fragment. onCreate
 * starts a CursorLoader once storage permission is granted, and onLoadFinished turns the cursor
 * rows into content URIs for the ImageAdapter. The adapter reports tile clicks, which open the
 * camera or the system gallery, and selection-count changes, which enable the cancel and done
 * buttons. Camera and gallery results, or the done button, deliver the URIs and dismiss the sheet.
 * The URI of a pending camera photo is kept in photoUri and saved with the instance state.
 */
package com.milalia.eptt.android.fragment

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.contacts.ContactRow
import com.milalia.eptt.android.adapter.ImageAdapter
import com.milalia.eptt.android.di.base.ESChatBottomSheetFragment
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.util.AutofitLayoutManager
import util.showToast
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.binding.ImagePickerBaseBinding
import javax.inject.Inject
import app.util.CommonUtils

/**
 * Acts as the bottom-sheet fragment, as the loader callback for the image query and as the click
 * listener for the cancel and done buttons.
 */
open class ImagePickerFragment :
    ESChatBottomSheetFragment(),
    LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener {
    /**
     * Holds a dimension resource id, not pixels; it is resolved only when the dialog is shown, so
     * it must be set before show to change the collapsed height.
     */
    var peekHeight = R.dimen.imagePickerPeekHeight

    /**
     * Resource id passed to AutofitLayoutManager to size columns on screens that are not small or
     * touchless.
     */
    @DimenRes
    private var columnSize = R.dimen.imagePickerColumnSize

    /**
     * Put into tvEmpty on every finished load, but the view is made visible only when the load
     * produced no URIs.
     */
    @StringRes
    private var emptyTextRes = R.string.imagePickerEmpty

    private lateinit var imagesAdapter: ImageAdapter

    private lateinit var btnCancelSelection: ImageButton
    private lateinit var btnSelectionDone: ImageButton
    private lateinit var selectedImagesCount: TextView

    @Inject
    lateinit var uiTunables: UiTunables

    @Inject
    lateinit var dialogFactory: DialogFactory

    private lateinit var imagePickerBinding: ImagePickerBaseBinding

    /**
     * Set from the host context in onAttach and replaced in onCreateView when the parent fragment
     * implements the interface, so the parent wins. Every delivery uses a safe call, so results
     * are dropped when this stays null.
     */
    var selectionListener: ImageSelectionListener? = null

    /**
     * Stays null until the dialog has been shown once.
     */
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Result of the permission request made in onCreate: a grant starts the image query, and a
     * denial leaves the grid unloaded.
     */
    val storagePermissionLauncher =
        registerForActivityResult(RequestPermission()) { granted ->
            if (granted) {
                LoaderManager.getInstance(this).initLoader(NONE, null, this)
            }
        }
    /**
     * A separate launcher for the camera path, so that a grant continues into captureImage instead
     * of starting the loader.
     */
    val storagePermissionRequestLauncher =
        registerForActivityResult(RequestPermission()) { granted ->
            if (granted) {
                captureImage()
            }
        }
    /**
     * Target file for the camera; it is saved in onSaveInstanceState so cameraLauncher can still
     * deliver it if the fragment is recreated while the camera app is in front.
     */
    var photoUri: Uri? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ImageSelectionListener) {
            Debugger.i(TAG, "attaching image selection and camera listeners")
            selectionListener = context
        }
    }

    /**
     * The behavior is configured in the show listener, where the peek height is converted to
     * pixels and the sheet callback attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).also { dialog ->
            dialog.setOnShowListener {
                val peekHeightPx = resources.getDimensionPixelSize(peekHeight)
                bottomSheetBehavior = dialog.behavior.also { behavior ->
                    behavior.peekHeight = peekHeightPx
                    behavior.addBottomSheetCallback(_bottomSheetCallback)
                }
            }
        }
    }

    /**
     * Kept as a field so requestGalleryImages can build the same intent to check that some app can
     * handle it before launching.
     */
    private val galleryContract = GetImageContract()

    private val galleryLauncher = registerForActivityResult(galleryContract) { imageUriList: List<Uri> ->
        Debugger.i(TAG, "images picked amount = ${imageUriList.size}")
        // As a captured photo: the picked images are delivered and the sheet closes. A cancelled
        // pick leaves it open.
        if (imageUriList.isNotEmpty()) {
            selectionListener?.onImagesSelected(imageUriList)
            dismiss()
        }
    }

    /**
     * Read only when ImageAdapter is built in onViewCreated; later changes do not reach an adapter
     * that already exists.
     */
    private var showCameraTile: Boolean = true
    private var allowMultipleSelection: Boolean = true

    /**
     * Called by the adapter on every selection change and once from onViewCreated. Both buttons
     * are enabled only for a count above zero and fade to 0.2 alpha otherwise.
     */
    private fun selectionCountChanged(selectedCount: Int) {
        selectedImagesCount.apply {
            text = this@ImagePickerFragment.resources.getString(R.string.images_selected, selectedCount)
        }

        // For example, the first tap on a small screen gives a count of 1 and delivers that single
        // image at once; the button updates below still run afterwards.
        if (selectedCount == 1 && uiTunables.isSmallScreenOrNoTouch()) {
            // automatically dismiss drawer for small screens
            dismissWithSelection()
        }

        btnCancelSelection.apply {
            isEnabled = selectedCount > 0
            animate().alpha(if (isEnabled) 1.0f else 0.2f)
        }

        btnSelectionDone.apply {
            isEnabled = selectedCount > 0
            animate().alpha(if (!isEnabled) 0.2f else 1.0f)
        }
    }

    /**
     * Runs after onAttach, so a parent fragment that implements the listener overrides the
     * activity set there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ImagePickerBaseBinding.inflate(inflater, container, false)

        val selectionListener = parentFragment as? ImageSelectionListener
        selectionListener?.let {
            this.selectionListener = it
        }

        imagePickerBinding = binding
        return imagePickerBinding.root
    }

    /**
     * Releases the four launchers registered at construction.
     */
    override fun onDetach() {
        super.onDetach()
        storagePermissionLauncher.unregister()
        storagePermissionRequestLauncher.unregister()
        cameraLauncher.unregister()
        galleryLauncher.unregister()
    }

    override fun onDestroyView() {
        Debugger.i(TAG, "onDestroyView :: called for image attachment")
        // Listeners are removed before the binding is unbound so the buttons no longer call back
        // into this fragment.
        setSelectionClickListeners(false)

        imagePickerBinding.unbind()

        activity?.let {
            it.closeContextMenu()
            it.closeOptionsMenu()
        }

        super.onDestroyView()
    }

    /**
     * Only _ID and SIZE are queried, with no selection or sort order, so rows come in the
     * provider's default order; _ID builds each content URI and SIZE filters rows.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // get all the mime type of images
        val proj = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE)
        val allImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return CursorLoader(requireContext(), allImage, proj, null, null, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        imagePickerBinding.progress.visibility = View.GONE
        imagePickerBinding.tvEmpty.setText(emptyTextRes)

        data?.let { cursor ->
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
            val uris = ArrayList<Uri>()

            // The loop stops after uiTunables.refreshPeriod URIs. For example, with a value of 50
            // and 200 rows, only the first 50 rows with a non-null size become tiles. Rows whose
            // size is null are skipped and do not count toward the limit.
            while (uris.size < uiTunables.refreshPeriod && cursor.moveToNext()) {
                val id = cursor.getLong(columnIndex)
                val size: String? = cursor.getString(sizeIndex)

                if (size != null) {
                    val contentUri =
                        ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id,
                        )
                    uris.add(contentUri)
                }
            }

            cursor.moveToFirst()

            imagesAdapter.apply {
                this.uris = uris
                notifyDataSetChanged()
            }

            // A null cursor skips this block, leaving only the progress bar hidden and the empty
            // text set but not shown.
            imagePickerBinding.tvEmpty.visibility = if (uris.size == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate under the same key.
        outState.putParcelable(KEY_PHOTO_URI, photoUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the loader or permission request starts, so a camera result after
        // recreation still finds its URI.
        photoUri = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI)

        // With READ_EXTERNAL_STORAGE already granted the query starts at once; otherwise
        // storagePermissionLauncher starts it after a grant.
        if (ContextCompat.checkSelfPermission(requireContext(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(NONE, null, this)
        } else {
            storagePermissionLauncher.launch(READ_EXTERNAL_STORAGE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            // The adapter reports tile taps to tileClick, count changes to selectionCountChanged
            // and a full selection to maxSizeAlertDialog.
            imagesAdapter = ImageAdapter(
                it,
                showCameraTile,
                allowMultipleSelection,
                ::tileClick, // On photo/camera tile
                ::selectionCountChanged,
                ::maxSizeAlertDialog, // On max image selected
            )
        } ?: run {
            Debugger.w(TAG, "setUpImagesAdapter cxt is null")
        }

        btnCancelSelection = imagePickerBinding.btnCancelSelection

        btnSelectionDone = imagePickerBinding.btnSelectionDone

        selectedImagesCount = imagePickerBinding.txtSelectedImagesCount

        context?.let {
            val imageListLayoutManager =
                if (uiTunables.isSmallScreenOrNoTouch()) {
                    GridLayoutManager(
                        it,
                        1,
                    )
                } else {
                    AutofitLayoutManager(it, columnSize)
                }
            imagePickerBinding.rvImagePicker.apply {
                layoutManager = imageListLayoutManager
                adapter = imagesAdapter
                requestFocus()
            }
        } ?: run {
            Debugger.i(TAG, "setUpImagesRv skip cxt is null")
        }

        setSelectionClickListeners(true)
        // Brings the count label and buttons in line with the adapter's current selection before
        // any tap happens.
        selectionCountChanged(imagesAdapter.selectedPositions.size)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancelSelection -> {
                // Clear all the selected images
                imagesAdapter.apply {
                    // The selection is cleared by replacing the set, not by emptying the existing
                    // one.
                    selectedPositions = hashSetOf()
                    notifyDataSetChanged()
                    onPositionClick(0)
                }
            }
            R.id.btnSelectionDone -> {
                dismissWithSelection()
            }
        }
    }

    /**
     * A Heading row opens the camera, subject to permission, and a Divider row opens the gallery;
     * any other row type does nothing here.
     */
    private fun tileClick(item: ContactRow) {
        when (item) {
            is ContactRow.Heading -> {
                captureImageWithPermission()
            }
            is ContactRow.Divider -> {
                requestGalleryImages()
            }
        }
    }

    private fun setSelectionClickListeners(enabled: Boolean) {
        btnCancelSelection.setOnClickListener(if (enabled) this else null)
        btnSelectionDone.setOnClickListener(if (enabled) this else null)
    }

    /**
     * Positions are mapped through getOrNull, so a position outside the current URI list is
     * dropped: positions {0, 5} with three URIs deliver only the first. The delivered order
     * follows the iteration order of selectedPositions.
     */
    fun dismissWithSelection() {
        selectionListener?.onImagesSelected(
            imagesAdapter.selectedPositions.mapNotNullTo(ArrayList(imagesAdapter.selectedPositions.size)) {
                imagesAdapter.uris.getOrNull(it)
            },
        )
        dismiss()

        Debugger.i(TAG, "dismissImagePicker selectedImagesSize=${imagesAdapter.selectedPositions.size}")
    }

    /**
     * Informational dialog with a no-op action, shown under a fixed tag.
     */
    private fun maxSizeAlertDialog() {
        dialogFactory.showYesDialog(
            getString(R.string.max_image_title),
            getString(R.string.max_image_message),
            getString(R.string.ok),
            {},
            "TAG_MAX_IMAGE_SIZE",
        )
    }

    private fun requestGalleryImages() {
        context?.let { cxt ->
            galleryContract
                .createIntent(cxt, "image/*")
                .takeIf { it.resolveActivity(cxt.packageManager) != null }
                ?.run {
                    galleryLauncher.launch("image/*")
                }
                ?: run {
                    Debugger.w(TAG, "Fail launchGallery")
                    cxt.showToast(getString(R.string.error_no_gallery))
                }
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE first; on a grant storagePermissionRequestLauncher continues
     * into captureImage.
     */
    fun captureImageWithPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            captureImage()
        } else {
            storagePermissionRequestLauncher.launch(READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Needs a device with any camera. If CommonUtils.createImageUri throws, the failure is logged
     * and nothing launches. The URI is kept in photoUri so the cameraLauncher callback can deliver
     * it.
     */
    fun captureImage() {
        context?.let { cxt ->
            if (!cxt.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Debugger.w(TAG, "Fail captureImage: device does not support camera")
                cxt.showToast(getString(R.string.error_no_camera))
            } else {
                try {
                    photoUri = CommonUtils.createImageUri(cxt)
                    Debugger.i(TAG, "captureImage: success creating a photo uri $photoUri")
                } catch (ex: Exception) {
                    Debugger.w(TAG, "Fail captureImage getPhotoUri $ex")
                    return
                }

                photoUri?.let {
                    cameraLauncher.launch(it)
                }
            }
        }
    }

    /**
     * Lazy, so the callback is created with this fragment only on first use in the show listener.
     */
    private val _bottomSheetCallback by lazy { ImagePickerBottomSheetCallback(this) }

    /**
     * Adds read, write and persistable URI grant flags to the standard multiple-content intent.
     */
    class GetImageContract : GetMultipleContents() {
        override fun createIntent(context: Context, input: String): Intent {
            return super.createIntent(context, input)
                .apply {
                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION,
                    )
                }
        }
    }

    /**
     * A successful capture delivers photoUri as a one-item list and dismisses; a cancelled or
     * failed capture leaves the sheet open.
     */
    private val cameraLauncher = registerForActivityResult(CaptureImageContract()) { success: Boolean ->
        if (success) {
            photoUri?.let { selectionListener?.onImagesSelected(listOf(it)) }
            dismiss()
        }
    }

    class CaptureImageContract : TakePicture() {
        override fun createIntent(context: Context, input: Uri): Intent =
            super.createIntent(context, input)
                .apply {
                    // Grant flags are added only on Android 9 (API 28) and lower.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                }
    }

    /**
     * Implemented by the host activity or the parent fragment; every path out of the picker
     * reports through this single method.
     */
    interface ImageSelectionListener {
        fun onImagesSelected(images: List<Uri>)
    }

    /**
     * Clears the adapter so it holds no URIs from a cursor that is being released.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        imagesAdapter.apply {
            uris = emptyList()
            notifyDataSetChanged()
        }
    }

    companion object {
        private const val TAG = "IPF"
        private const val KEY_PHOTO_URI = "photoUri"
        /**
         * Loader id used by both initLoader calls, so the second call reuses the loader created by
         * the first.
         */
        private const val NONE = 0
    }
}
