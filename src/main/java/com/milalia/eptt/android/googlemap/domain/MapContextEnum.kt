/*
 * MapContextEnum gives each of five fixed map modes its own MapContext. Because enum constants are
 * singletons, that context state lasts for the whole process and is shared by every caller.
 * getDebugInfo walks the context, its view and a snapshot of its pins, and returns rows that each
 * hold a label and a text. Marker fields are read only on the main thread. The matching methods
 * compare the stored group id or pin keys against a candidate, and setGroup writes the group
 * fields and clears the pins unless told not to.
 */
package com.milalia.eptt.android.googlemap.domain

import android.os.Looper
import androidx.annotation.Keep
import com.milalia.eptt.core.common.GroupList
import java.text.SimpleDateFormat

/**
 * Keeps the enum from being removed or renamed by code shrinking.
 */
@Keep
enum class MapContextEnum(val context: MapContext) {

    /**
     * Each constant builds its MapContext once, so any change made through ALL_CONTACTS.context is
     * seen by every later reader of ALL_CONTACTS.
     */
    ALL_CONTACTS(MapContext()),
    CONTACTS(MapContext()),
    GROUP(MapContext()),
    CURRENT_SELECTED_TX_CALL(MapContext()),
    NONE(MapContext());

    /**
     * Get debug information for this context.
     */
    fun getDebugInfo(): ArrayList<ArrayList<String>> {
        // context info
        val info = arrayListOf<ArrayList<String>>()

        // Every row is a two-element list of label and text; this first row reads like "GROUP
        // (2)".
        info += arrayListOf("mapContext", "$name ($ordinal)")

        info += arrayListOf(
            "mapContext",
            "gid=" + context.gid + ", " +
                    "canCall=" + context.canInitiate + ", " +
                    "lo=" + context.listenOnly + ", " +
                    "disp=" + context.displayedBefore + ""
        )

        // view info
        val view = context.view

        info += arrayListOf(
            "mapView",
            "lat=" + view.lat + ", " +
                    "lng=" + view.lng + ", " +
                    "zoom=" + view.zoom + ", " +
                    "clusterZoom=" + view.clusteringZoomPercentage + ", " +
                    "mode=" + view.mode + ", " +
                    "traffic=" + view.details[MapView.Details.TRAFFIC] + ", " +
                    "3d=" + view.details[MapView.Details.THREE_D] + "}"
        )

        // pins info
        for ((pinIndex, pin) in context.pinsSnapshot) {

            // pin details
            info += arrayListOf(
                "mapPin",
                "talking=" + pin.talking + ", " +
                        "selected=" + pin.selected + ", " +
                        "hidden=" + pin.hidden + ", " +
                        "clusterable=" + pin.clusterable + ""
            )

            // participant info
            val part = pin.participant

            info += arrayListOf(
                "participant userId=${part.userId}",
                "i=" + part.index + ", " +
                        "name=" + part.name + ", " +
                        "state=" + part.state + ", " +
                        "eme=" + part.isEmergency + ", " +
                        "lo=" + part.listenOnly + ", " +
                        "first=" + part.firstName + ", " +
                        "last=" + part.lastName + ""
            )

            // location info
            pin.locationInfo?.let {

                val locCsv = it.csvString.toString()

                // The timestamp is taken as seconds and scaled to milliseconds, e.g. 1,000 becomes
                // 1,000,000; the Long literal makes the product a Long.
                val timestampMs = it.timestamp * 1000L
                // Uses the device's default locale and time zone, so the same timestamp can print
                // differently on different devices.
                val timeText = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(timestampMs)

                info += arrayListOf("location", "$locCsv, timestamp=$timeText")

            }

            // android location
            pin.androidLocation?.let { loc ->
                val locCsv = loc.toString()

                info += arrayListOf("alocation", "$locCsv")
            }

            // Marker details are only read on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {

                // marker info
                pin.marker?.let {

                    info += arrayListOf(
                        "marker",

                        "id=" + it.id + ", " +
                                "target=" + it.position + ", " +
                                "z=" + it.zIndex + ", " +
                                "t=" + it.title + ", " +
                                "s=" + it.snippet + ", " +
                                "v=" + it.isVisible + ", " +
                                "i=" + it.isInfoWindowShown + ", " +
                                "tag=" + it.tag + ""
                    )

                }

            }
            else {
                // Off the main thread, a placeholder row still records that a marker slot exists
                // for this pin.
                info += arrayListOf("marker", "skipped")
            }

        }

        return info
    }

    /**
     * Check if contacts match.
     */
    fun matchesContacts(pins: ArrayList<MapPin>?): Boolean {

        // check missing list
        if (pins == null) {
            // A null list never matches, even when the context holds no pins.
            return false
        }

        // matcher
        val pinsIds = pins.map { it.participant.userId }.toCollection(ArrayList<Int>())

        // The two-way containsAll compares the pin keys with the user ids as sets, ignoring order
        // and duplicates; ids [5, 5, 7] match keys {5, 7}, and an empty list matches only a
        // context with no pins.
        return (context.pins.keys.containsAll(pinsIds)) && (pinsIds.containsAll(context.pins.keys))
    }

    /**
     * Check if group matches.
     */
    fun matchesGroup(group: GroupList.Entry?): Boolean {

        // check missing group
        if (group == null) {
            // A null group never matches, even while gid is 0.
            return false
        }

        val groupId = group.id

        // matcher
        return context.gid == groupId
    }


    /**
     * Save group.
     */
    fun setGroup(group: GroupList.Entry?, noPins: Boolean = true) {

        // A null group resets gid to 0 and both flags to false.
        context.gid = group?.id ?: 0
        context.listenOnly = group?.listenOnly ?: false
        context.canInitiate = group?.canInitiate ?: false

        // By default, changing the group also drops the old pins; pass false to keep them.
        if (noPins) {
            context.setPins(null)
        }

    }

    /**
     * Check if contacts match.
     */
    fun matchesCall(pins: ArrayList<MapPin>?): Boolean {
        // A call matches by the same user-id set comparison used for contacts.
        return matchesContacts(pins)
    }

}
