/*
 * Drives cluster interactions on a Google map: it supplies marker info window text, shows a popup
 * menu when a cluster's info window is tapped, and carries out the chosen menu action. Data passes
 * through two remembered fields. onClusterClick stores the tapped cluster, getInfoContents stores
 * the marker whose window is drawn, and the menu handlers later read both. The expected order is a
 * cluster click, an info window render, an info window click, then a menu choice; if a step is
 * skipped, the handlers see null or a stale earlier value. Both view models are fetched once at
 * construction.
 */
package app.map3

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider

import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.dynamite.ContactNameFormatter
import app.binding.AbstractTextBinding
import app.orientation.OrientationManager
import map.state.MapPinViewModel

import com.milalia.eptt.android.fragment.MapFragment
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.syscom.eptt.android.R

import android.view.MenuInflater
import app.format.MapFormatUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager

/**
 * One instance serves as the info window adapter, the popup menu listener and both cluster
 * listeners, so it must be registered for every role for the shared fields to line up.
 */
class ClusterMarkerController(val fragment: MapFragment, val messageSender: OrientationManager) : GoogleMap.InfoWindowAdapter,
    PopupMenu.OnMenuItemClickListener, ClusterManager.OnClusterClickListener<MapPin>, ClusterManager.OnClusterInfoWindowClickListener<MapPin> {

    /**
     * A single inflated layout is reused for every info window; each render overwrites its text
     * and returns the same root view.
     */
    val binding: AbstractTextBinding = AbstractTextBinding.inflate(LayoutInflater.from(fragment.requireContext()))
    lateinit var mapPinViewModel: MapPinViewModel
    lateinit var messageViewModel: MessageViewModel
    var clusterItem: Marker? = null
    var cluster: Cluster<MapPin>? = null

    init {
        // The view models are assigned only when the fragment already has an activity; otherwise
        // the lateinit fields stay unset and the first read throws
        // UninitializedPropertyAccessException.
        fragment.activity?.let {
            mapPinViewModel = ViewModelProvider(it, fragment.viewModelFactory).get(MapPinViewModel::class.java)
            messageViewModel = ViewModelProvider(it, fragment.viewModelFactory).get(MessageViewModel::class.java)
        }
    }

    // Info window adapter

    override fun getInfoWindow(marker: Marker): View? = null


    /**
     * Returning null from getInfoWindow makes the maps library draw its default frame and ask this
     * method for the contents. The marker is kept in clusterItem so later menu actions can read
     * its position.
     */
    override fun getInfoContents(item: Marker): View {
        this.clusterItem = item
        binding.textView.text = SpannableString(item.title).apply {
                // The span colours the whole title black, from index 0 to its length.
                setSpan(ForegroundColorSpan(Color.BLACK), 0, length, 0)
            }

        return binding.root
    }

    // Cluster info window click: shows the cluster popup menu
    override fun onClusterInfoWindowClick(clickedCluster: Cluster<MapPin>?) {

        val viewModel = mapPinViewModel
        // Contacts come from the clicked cluster's pins; pins without a user id, or whose lookup
        // returns null, are dropped.
        val contacts = clickedCluster?.items?.mapNotNull { mapPin ->
            mapPin?.participant?.userId?.let {
                viewModel.getContact(it)
            }
        }

        fragment.context?.let { context ->
            val popupMenu = PopupMenu(context, fragment.binding.popupAnchor)
            popupMenu.setOnMenuItemClickListener(this)
            MenuInflater(context).inflate(R.menu.menu_map_cluster, popupMenu.menu)
            // The count and the location row read the cluster saved by onClusterClick, not
            // clickedCluster; with none saved, the count shows 0 and the location row is hidden.
            popupMenu.menu.findItem(R.id.name)?.title =
                    context.getString(R.string.clustered_users_title, cluster?.size ?: 0)
            popupMenu.menu.findItem(R.id.location).isVisible = cluster?.position != null
            cluster?.position?.let {
                popupMenu.menu.findItem(R.id.location)?.title = "(${it.latitude}, ${it.longitude})"
            }

            val rxMessages = contacts?.map { it.rxMessages }
            // The send item needs at least one contact that can receive messages; a null or empty
            // contact list gives false.
            val canReceiveMessages = rxMessages?.any { it } ?: false

            popupMenu.menu.findItem(R.id.send_message).isVisible =
                    mapPinViewModel.commonUseCase.isFeatureReady() && canReceiveMessages
            popupMenu.show()
        }

        // Show the marker's info window again
        clusterItem?.let { clusterItem ->
            // A remote map failure surfaces as the maps library's unchecked RuntimeRemoteException.
            clusterItem.showInfoWindow()
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Each handled item returns true to consume the click, and unknown ids return false.
        when (item?.itemId) {
            R.id.decluster -> {
                fragment.showMessage(fragment.getString(R.string.decluster), 0)
                return true
            }
            R.id.decluster_map -> {
                fragment.showMessage(fragment.getString(R.string.decluster_map), 0)
                return true
            }
            R.id.hide_cluster -> {
                fragment.showMessage(fragment.getString(R.string.hide_cluster), 0)
                return true
            }
            R.id.cluster_info -> {
                fragment.context?.let { context ->
                    val cluster = this.cluster
                    // Example: a saved cluster of three pins gives size 3, a formatted span
                    // distance, and items made of two newlines followed by three names on separate
                    // lines. With no saved cluster, the dialog shows 0, "0" and no names.
                    var items = ""
                    var meters = "0"
                    val clusterSize: Int
                    if (cluster == null) {
                        clusterSize = 0
                    } else {
                        clusterSize = cluster.size
                        fragment.context?.let {
                            meters = MapFormatUtils.formatDistance(it, MapFormatUtils.calculateMapSpan(cluster.items))
                        }
                        cluster.items?.let { mapPins ->
                            items = mapPins.map { ContactNameFormatter.formatter.format(it?.participant) }
                                    .joinToString("\n")
                        }
                        items = "\n\n" + items
                    }
                    mapPinViewModel.dialogFactory.showNoOpDialog(
                            context.getString(R.string.clustered_users),
                            context.getString(
                                    R.string.cluster_info_contents_details,
                                    clusterSize,
                                    meters,
                                    "(${clusterItem?.position?.latitude}, ${clusterItem?.position?.longitude})",
                                    items
                            ),
                            "TAG_CLUSTER_INFORMATION",
                            context.getString(R.string.ok)
                    )
                }
                return true
            }
            R.id.navigate_to -> {
                clusterItem?.let {
                    // For a marker at 48.1, 11.5 this builds google.navigation:q=48.1,11.5 and
                    // targets only the Google Maps app; if no activity resolves the intent,
                    // nothing is started.
                    Uri.parse("google.navigation:q=${it.position.latitude},${it.position.longitude}").let { intent ->
                        val mapIntent = Intent(ACTION_VIEW, intent)
                        mapIntent.setPackage("com.google.android.apps.maps")
                        fragment.activity?.let { context ->
                            mapIntent.resolveActivity(context.packageManager)?.let {
                                context.startActivity(mapIntent)
                            }
                        }
                    }
                }
                return true
            }
            R.id.send_message -> {
                // Recipients are the saved cluster's pins whose contact lookup is non-null, copied
                // into a new ArrayList for the compose request.
                cluster?.let { cluster ->
                    val contacts = cluster.items?.mapNotNull { mapPin ->
                        mapPinViewModel.getContact(mapPin?.participant?.userId)
                    }
                    contacts?.let {
                        messageSender.showState(
                                ViewState.ComposeViewState.INSTANCE,
                                true,
                                messageViewModel.setMessagingContacts(
                                        ComposeRequest(MessagingDestination.MAP_LIST, ArrayList(contacts.toTypedArray().asList()))
                                )
                        )
                    }
                }
                return true
            }
            else -> {
                return false
            }
        }
    }

    // Cluster click: remembers the cluster for the menu actions
    override fun onClusterClick(cluster: Cluster<MapPin>?): Boolean {
        this.cluster = cluster
        // Returning false leaves the click unconsumed, so the cluster manager's default handling
        // still runs after the cluster is saved.
        return false
    }
}
