/*
 * Originates adhoc calls to the contacts selected on a map, as given by the geo selection of the
 * current mapContext. Only the CONTACTS and ALL_CONTACTS contexts can originate, and only when the
 * call limit and active calls allow it. canStartCall is the same check as isPttPressable, and a
 * successful origination is reported to the optional listener. Otherwise it falls back to the base
 * TX or default callee call.
 */
package call.originate

import app.callevent.CallEndedEvent
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.core.common.ContactList

class MapCallController : BaseCallController() {

    interface EntriesOriginatedListener {
        fun onEntriesOriginated(entries: ArrayList<ContactList.Entry>)
    }

    var mapContext: MapContextEnum = MapContextEnum.NONE

    var listener: EntriesOriginatedListener? = null

    override fun createCallRequest(forGroup: Boolean, reason: Int, isEpoundOnRepeat: Boolean, ucin: IntArray?, channelId: Int): CallEndedEvent {
        val call = super.createCallRequest(forGroup, reason, isEpoundOnRepeat, ucin, channelId)
        // Group requests get null contacts; contact requests get the current geo selection, which
        // replaces any contacts built from ucin.
        val contacts = if (forGroup) {
            null
        } else {
            ArrayList<ContactList.Entry>().apply {
                addAll(getMapContextEntries())
            }
        }
        call.contacts = contacts
        return call
    }

    /**
     * Starting a call needs exactly what makes PTT pressable, including the remote audio cases.
     */
    override fun canStartCall(): Boolean = isPttPressable()

    override fun isPttPressable(): Boolean {
        // With FK_SHOW_CHANNELS, remote audio counts only in the current-TX context. Without it, remote
        // audio always counts.
        return isMapContextOriginatable(mapContext)
                || (commonUseCase.canShowChannels() && callManager.isRemoteAudioOn() && mapContext == MapContextEnum.CURRENT_SELECTED_TX_CALL)
                || (callManager.isRemoteAudioOn() && !commonUseCase.canShowChannels())
                || super.isPttPressable()
    }

    override fun originateCallToSelectedEntries(): Boolean {
        val isOriginatable = isMapContextOriginatable(mapContext)
        if (isOriginatable) {
            clearTxForAdhocCall()
            // The same geo selection list is used for the call and passed to the listener after
            // the call is requested.
            val entriesArray = mapContext.context.getGeoSelection()
            callManager.originateAdhoc(entriesArray.toTypedArray())
            listener?.onEntriesOriginated(entriesArray)
        }
        return isOriginatable
    }

    /**
     * Same order as the base startCall, but without logging the result.
     */
    override fun startCall(): Boolean {
        return (originateCallToSelectedEntries()
                || (if (commonUseCase.canShowChannels()) originateTxCall() else  makeDefaultCalleeCall()))
    }

    fun getMapContextEntries() = mapContext.context.getGeoSelection().toTypedArray()

    /**
     * Checks the given context, not the mapContext property. For example, ALL_CONTACTS with two
     * geo-selected contacts, no active call and free call slots is originatable; any other context
     * never is.
     */
    fun isMapContextOriginatable(mapContext: MapContextEnum): Boolean {
        val res = ((MapContextEnum.CONTACTS == mapContext || MapContextEnum.ALL_CONTACTS == mapContext)
                && canOriginateAdhocCall(true)
                && mapContext.context.getGeoSelection().isNotEmpty())
        return res
    }

    override fun toString(): String = LOG_TAG

    companion object {
        private const val LOG_TAG = "OCM"
    }
}
