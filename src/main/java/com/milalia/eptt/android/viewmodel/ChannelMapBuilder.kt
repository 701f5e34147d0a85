/*
 * Builds the channel map to display from a given map, applying the search filter held by the view
 * model's filterUseCase. With filter text, each space-separated term is matched against each
 * channel's name, getName, owner or customer, or its department's name, against the set left after
 * the previous term. When the filter is active and has search results, a divider and the results
 * are appended, numbered after the highest channel number. Without filter text the copied map is
 * emitted. The result is emitted once into the LiveData scope.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveDataScope
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.core.common.GroupList
import helpers.replaceContents
import java.util.concurrent.ConcurrentHashMap

class ChannelMapBuilder(
    private val viewModel: ChannelListViewModel,
    private val channelMap: Map<Int, ESChatChannel>,
) {

    /**
     * Returns null while the service is not bound, which turns off department matching.
     */
    private fun groupList(): GroupList? {
        if (ESChatServiceConnection.bound) {
            return ESChatServiceConnection.coreManager?.service?.coreManager?.groups
        }
        return null
    }

    suspend fun LiveDataScope<Map<Int, ESChatChannel>>.build() {
        // A copy, so the map passed in is never changed here.
        var list: MutableMap<Int, ESChatChannel> = HashMap(channelMap)

        val result = ConcurrentHashMap<Int, ESChatChannel>()

        var nextUnused = 0

        val fp = viewModel.filterUseCase
        val filterText = fp.filterString
        // A null or blank filter goes to the unfiltered branch.
        if (filterText != null && !filterText.isBlank()) {
            // Make a map with the currently available channels
            val filterChannels: MutableMap<Int, ESChatChannel> = list.toMutableMap()
            val resultMap: MutableMap<Int, ESChatChannel> = LinkedHashMap()

            // Can be multiple filter strings separated by spaces
            val filterArr = filterText.split(" ")
            // Each term is matched against filterChannels as it stands after the previous term. An
            // empty term, which comes from two spaces in a row, matches every channel, because
            // every owner string contains "".
            for (filter in filterArr) {
                resultMap.clear()

                // Grab channels with matching name, owner or customer
                val filteredChannels = filterChannels.filter {
                    (
                        it.value.entry.name?.contains(
                            filter,
                            ignoreCase = true,
                        ) == true
                        ) ||
                        (
                            it.value.entry.getName()?.contains(
                                filter,
                                ignoreCase = true,
                            ) == true
                            ) ||
                        it.value.entry.owner.contains(
                            filter,
                            ignoreCase = true,
                        ) ||
                        (
                            it.value.entry.customer?.contains(
                                filter,
                                ignoreCase = true,
                            ) == true
                            )
                }
                val filteredEntries = filteredChannels.toMutableMap()
                resultMap.putAll(filteredEntries)

                // Find department names that match the filter, finds the correct department and gets the corresponding entries
                val departmentList = groupList()?.departmentList

                // A channel whose entry id is listed under a department with a matching name is
                // kept even if none of its own fields match the term.
                departmentList?.departments
                    ?.filter { dept -> dept.name?.contains(filter, ignoreCase = true) == true }
                    ?.forEach { department ->
                        groupList()
                            ?.getEntriesUnderDepartment(department.dId)?.forEach { entry ->

                                // find corresponding channel

                                val newMap = filterChannels.filter { channelEntry ->
                                    channelEntry.value.entry.id == entry.id
                                }
                                resultMap.putAll(newMap)
                            }
                    }

                // Set result map as the new channel map
                replaceContents(filterChannels, resultMap)
            }
            result.putAll(filterChannels)

            // The divider and results are added only when the filter is active and has produced
            // results.
            if (fp.results.isNotEmpty() && fp.isFiltering) {
                // nextUnused becomes one past the highest channel number, or 1 when none is
                // positive. With numbers 3 and 7 the divider gets 8 and the results get 9, 10 and
                // so on.
                for ((_, value) in result) {
                    if (value.entry.channelNumber > nextUnused) {
                        nextUnused = value.entry.channelNumber
                    }
                }
                nextUnused++

                val dividerKey = -1
                fp.dividerChannel.entry.channelNumber = nextUnused
                result[dividerKey] =
                    fp.dividerChannel

                // search results after the divider
                fp.results.forEachIndexed { position, entry ->

                    // Number the results after the divider
                    entry.channelNumber = nextUnused + position + 1

                    // Results are keyed by entry id, so a result whose id equals a key already in
                    // the map replaces that channel.
                    val key = entry.id
                    // mailFlag marks a search result row; bits 1-4 give call, rx, tx and
                    // dwellTimer their defaults.
                    result[key] = ESChatChannel(
                        entry, null, null, null, null, false, false, false, false, false,
                        fp.tunables, false, true, false, false, 30,
                    )
                }
            }
            list = result
        } else {
            replaceContents(list, list)
        }

        // Emits once, either the filtered result or the unfiltered copy.
        emit(list)
    }
}
