/*
 * Models list manager outcomes as a sealed hierarchy with three cases: an error code with optional
 * text, a plain integer result, and one page of search results. Each case compares and hashes by
 * value, and the entries array is compared by content.
 */
package com.milalia.eptt.android.sdklisteners.event

import androidx.annotation.Keep
import com.milalia.eptt.core.common.ListManagementResponse

// Events from the list manager
@Keep
sealed class ListManagerEvent() {

    class ListErrorEvent(error: Int, extra: String?) : ListManagerEvent() {
        override fun toString(): String {
            return ("Error(error=${this.error}, extra=${this.extra})")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ListErrorEvent

            if (error != other.error) return false
            if (extra != other.extra) return false

            return true
        }

        /**
         * Example: error 7 with extra null gives 31*7+0 = 217.
         */
        override fun hashCode(): Int {
            var result = error
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }

        /**
         * These are declared after the methods but are still initialized in the constructor, so
         * toString, equals and hashCode always see set values.
         */
        val error: Int = error
        val extra: String? = extra
    }

    class ListResultEvent(result: Int) : ListManagerEvent() {
        override fun toString(): String {
            return ("Result(result=${this.result})")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ListResultEvent
            if (result != other.result) return false
            return true
        }

        override fun hashCode(): Int {
            // The hash is the result code itself, consistent with equals comparing only that
            // field.
            return result
        }

        val result: Int = result
    }

    class SearchResultsEvent constructor(
        totalResults: Int,
        page: Int,
        entries: Array<ListManagementResponse.LmEntry>
    ) : ListManagerEvent() {

        val totalResults = totalResults
        val page = page
        val entries = entries

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SearchResultsEvent

            if (totalResults != other.totalResults) return false
            if (page != other.page) return false
            // entries cannot be null, so contentEquals is called on it directly. Two pages with
            // equal entries in the same order are equal, but the same entries in a different order
            // are not.
            if (!entries.contentEquals(other.entries)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = totalResults
            result = 31 * result + page
            result = 31 * result + entries.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "SearchResults(totalResults=$totalResults, page=$page, entries=${entries.contentToString()})"
        }

    }
}
