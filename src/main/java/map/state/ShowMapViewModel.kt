/*
 * Switches the shared MapUseCase between a group map and a contacts map while holding the use
 * case's lock, so concurrent selections do not interleave. When the requested group or contact set
 * already matches the current context, the pins are refreshed in place. Otherwise the context is
 * switched and filled, and the listener is told it was cleared. pending records whether a listener
 * was attached when the change was made.
 */
package map.state

import androidx.lifecycle.ViewModel
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.googlemap.domain.MapUseCase
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger

class ShowMapViewModel(val mapUseCase: MapUseCase) : ViewModel() {
    fun selectGroup(group: GroupList.Entry?) {
        synchronized(mapUseCase) {
            val context = mapUseCase.mapContext
            // When the same group is already shown, it is redrawn without switching context and
            // without calling onContextCleared.
            if (context == MapContextEnum.GROUP && context.matchesGroup(group)) {
                if (mapUseCase.mapContext == MapContextEnum.GROUP) {
                    mapUseCase.resetPinFlags(mapUseCase.mapContext)
                    mapUseCase.requestPinLocations(mapUseCase.mapContext)
                }
            } else {
                mapUseCase.switchMapContext(MapContextEnum.GROUP)
                mapUseCase.mapContext.setGroup(group)
                mapUseCase.listener?.onContextCleared(mapUseCase.mapContext)
            }
            // pending is true exactly when no listener was attached during this selection.
            mapUseCase.pending = mapUseCase.listener == null
        }
    }

    fun showContactPins(chatContacts: ArrayList<ContactList.Entry>) {
        // Only contacts with a location become pins, each carrying id, username, names and
        // presence as its participant. This building happens before the lock is taken.
        val pins = chatContacts.filter { it.hasLocation }.map {
            MapPin().apply {
                participant.apply {
                    userId = it.id
                    name = it.username
                    firstName = it.firstName
                    lastName = it.lastName
                    state = it.presence
                }
            }
        }
        synchronized(mapUseCase) {
            Debugger.i(
                "MUC",
                "showContactsPins context=" + mapUseCase.mapContext + " pins.size=" + pins.size +
                    " listener=" + mapUseCase.listener + " pending=" + mapUseCase.pending
            )
            val context = mapUseCase.mapContext
            // matchesContacts and setPins each receive their own ArrayList copy of the pins.
            if (context == MapContextEnum.CONTACTS && context.matchesContacts(ArrayList(pins))) {
                if (mapUseCase.mapContext == MapContextEnum.CONTACTS) {
                    mapUseCase.resetPinFlags(mapUseCase.mapContext)
                    mapUseCase.requestPinLocations(mapUseCase.mapContext)
                }
            } else {
                mapUseCase.switchMapContext(MapContextEnum.CONTACTS)
                mapUseCase.mapContext.context.setPins(ArrayList(pins))
                mapUseCase.listener?.onContextCleared(mapUseCase.mapContext)
            }
            mapUseCase.pending = mapUseCase.listener == null
        }
    }
}
