package app.layout

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.PermissionChecker
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.audio3.AbstractEventBase
import app.audio3.CallInfo
import app.callevent.ChatContactItem
import app.messaging.ChatMessage
import app.dynamite.ContactNameFormatter
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.service.ESChatService
import app.privaren.AbstractCallEntry
import app.util.CommonUtils
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.jcommon.Debugger
import dagger.android.AndroidInjection
import java.util.LinkedList
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import io.reactivex.internal.util.EndConsumerHelper
import util.coroutines.ContinuationCallback

/**
 * App-wide helpers: log lines, the default shared preferences, screen sizes, constraint and
 * fragment transactions, jobs and state flows, and the CAM16 color tables.
 */
object AppUtils {

    // ---- CAM16 color tables (D65) ----

    /** Linear sRGB (0..100) to XYZ. */
    @JvmField
    val srgbToXyz = arrayOf(
        floatArrayOf(0.41233895f, 0.35762064f, 0.18051042f),
        floatArrayOf(0.2126f, 0.7152f, 0.0722f),
        floatArrayOf(0.01932141f, 0.11916382f, 0.95034478f)
    )

    /** XYZ to CAM16 cone responses. */
    @JvmField
    val bradfordCone = arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
    )

    /** CAM16 cone responses back to XYZ (the inverse of bradfordCone). */
    @JvmField
    val coneToXyz = arrayOf(
        floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
        floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
    )

    /** One sRGB channel (0..255) as linear light, scaled 0..100. */
    @JvmStatic
    fun channelToLuminance(channel: Int): Double {
        val normalized = channel / 255.0
        return if (normalized <= 0.04045) {
            normalized / 12.92 * 100.0
        } else {
            Math.pow((normalized + 0.055) / 1.055, 2.4) * 100.0
        }
    }

    // ---- log lines ----

    @JvmStatic
    fun log(tag: String, message: String) = Debugger.i(tag, message)

    @JvmStatic
    fun logDebug(tag: String, message: String) = Debugger.i(tag, message)

    @JvmStatic
    fun logInfo(tag: String, message: String) = Debugger.i(tag, message)

    /** Logs text followed by the number. */
    @JvmStatic
    fun logInt(text: String, value: Int, tag: String) = Debugger.i(tag, text + value)

    /** Logs text followed by the flag. */
    @JvmStatic
    fun logFlag(text: String, flag: Boolean, tag: String) = Debugger.i(tag, text + flag)

    /** The numbers of a dotted version such as "3.3.3.2113", or null when text is null or not such a version. */
    @JvmStatic
    fun parseVersionParts(text: String?): IntArray? {
        if (text == null) return null
        val parts = text.split('.')
        val numbers = IntArray(parts.size)
        for (i in parts.indices) {
            numbers[i] = parts[i].trim().toIntOrNull() ?: return null
        }
        return numbers
    }

    // ---- collections ----

    @JvmStatic
    fun <T> arrayListOf(elements: Array<out T>): ArrayList<T> = ArrayList(elements.asList())

    /** Orders two values with null before any value. */
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(first: T?, second: T?): Int = compareValues(first, second)

    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")

    /** The smallest power of two not below value (at least 1). */
    @JvmStatic
    fun nextPowerOfTwo(value: Int): Int = if (value <= 1) 1 else Integer.highestOneBit(value - 1) shl 1

    @JvmStatic
    fun isWhitespaceOrSpace(c: Char): Boolean = c.isWhitespace()

    // ---- shared preferences ----

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun getIntPref(context: Context, key: String, defaultValue: Int): Int = getPrefs(context).getInt(key, defaultValue)

    @JvmStatic
    fun putIntPref(context: Context, key: String, value: Int) = putInt(getPrefs(context), key, value)

    @JvmStatic
    fun putInt(preferences: SharedPreferences, key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    @JvmStatic
    fun putLongPref(context: Context, key: String, value: Long) = getPrefs(context).edit().putLong(key, value).apply()

    @JvmStatic
    fun putBooleanPref(context: Context, key: String, value: Boolean) = getPrefs(context).edit().putBoolean(key, value).apply()

    // ---- screen, layout and fragments ----

    /** The size of the area the app may draw in (without system bars). */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getScreenSize(activity: Activity): Point = Point().also { activity.windowManager.defaultDisplay.getSize(it) }

    /** The full size of the display, system bars included. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRealScreenSize(activity: Activity): Point = Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }

    /** Edits layout's constraints with block; with a transition the change is animated. */
    @JvmStatic
    fun modifyConstraints(layout: ConstraintLayout, transition: Transition?, block: ConstraintSet.() -> Unit) {
        val set = ConstraintSet()
        set.clone(layout)
        set.block()
        if (transition != null) {
            TransitionManager.beginDelayedTransition(layout, transition)
        }
        set.applyTo(layout)
    }

    /** Runs block in a new transaction of manager and commits it. */
    @JvmStatic
    fun inTransaction(manager: FragmentManager, block: FragmentTransaction.() -> Unit) {
        val transaction = manager.beginTransaction()
        transaction.block()
        transaction.commit()
    }

    // ---- coroutines ----

    @JvmStatic
    fun newJob(): CompletableJob = Job()

    @JvmStatic
    fun createMutableFlow(): CompletableJob = Job()

    @JvmStatic
    fun <T> createStateFlow(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)

    // ---- call entries and contacts ----

    @JvmStatic
    fun isTypeOne(entry: AbstractCallEntry): Boolean = CommonUtils.isTypeOne(entry)

    @JvmStatic
    fun isTypeZero(entry: AbstractCallEntry): Boolean = CommonUtils.isPrivateEntry(entry)

    /** True for a contact reached over another network (a radio contact). */
    @JvmStatic
    fun hasNetworkType(entry: ContactList.Entry): Boolean = util.hasNetworkType(entry)

    /** Marks each item selected exactly when its contact (by id) is among selected. */
    @JvmStatic
    fun updateSelectedFlags(items: List<ChatContactItem>, selected: Array<ContactList.Entry>?) {
        for (item in items) {
            item.selected = selected?.any { it.id == item.contactEntry.id } == true
        }
    }

    /**
     * Puts id into savedOrder right after the nearest id that precedes it in numberOrder and is
     * already in savedOrder; with none, id goes first.
     */
    @JvmStatic
    fun insertNewItem(numberOrder: LinkedList<Int>, id: Int, savedOrder: LinkedList<Int>) {
        val position = numberOrder.indexOf(id)
        for (i in position - 1 downTo 0) {
            val index = savedOrder.indexOf(numberOrder[i])
            if (index >= 0) {
                savedOrder.add(index + 1, id)
                return
            }
        }
        savedOrder.addFirst(id)
    }

    /** Drops from savedOrder the ids of channels that are gone (no channel in channels has them). */
    @JvmStatic
    fun handleDeletedChannels(savedOrder: MutableList<Int>, channels: List<com.milalia.eptt.android.model.ESChatChannel>) {
        savedOrder.retainAll(channels.map { it.entry.id }.toSet())
    }

    // ---- locations ----

    /**
     * Resets loc and copies info into it. Coordinates (millionths of a degree) are copied only
     * when both are valid, and then accuracy, altitude, heading and speed (quarter units) as far
     * as they are valid; the time comes from the info's seconds.
     */
    @JvmStatic
    fun copyLocationInfo(loc: Location, info: LocationInfo?): Location {
        loc.reset()
        val both = LocationInfo.IS_VALID_LATITUDE or LocationInfo.IS_VALID_LONGITUDE
        if (info != null && info.valid and both == both) {
            loc.latitude = info.latitude / 1000000.0
            loc.longitude = info.longitude / 1000000.0
            if (info.valid and LocationInfo.IS_VALID_ACCURACY != 0) loc.accuracy = info.accuracy.toFloat()
            if (info.valid and LocationInfo.IS_VALID_ALTITUDE != 0) loc.altitude = info.altitude.toDouble()
            if (info.valid and LocationInfo.IS_VALID_HEADING != 0) loc.bearing = info.heading.toFloat()
            if (info.valid and LocationInfo.IS_VALID_SPEED != 0) loc.speed = info.speed / 4.0f
            loc.time = info.timestamp * 1000L
            loc.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        return loc
    }

    // ---- system ----

    /** True on an emulator image rather than a real device. */
    @JvmStatic
    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic") ||
        Build.FINGERPRINT.startsWith("unknown") ||
        Build.MODEL.contains("google_sdk") ||
        Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for x86") ||
        Build.HARDWARE.contains("goldfish") ||
        Build.HARDWARE.contains("ranchu") ||
        Build.PRODUCT.contains("sdk")

    /** The bound service once it reports ready, else null. */
    @JvmStatic
    val serviceIfReady: ESChatService?
        get() = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.takeIf { it.isReady } else null

    /** The group is the group of one of the service's active calls; false while unbound. */
    @JvmStatic
    fun isEntryInActiveCall(group: com.milalia.eptt.core.common.GroupList.Entry): Boolean {
        val calls = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.callManager?.getActiveCalls() else null
        return calls?.any { it.groupEntry?.id == group.id } == true
    }

    /**
     * The drawable as a map marker icon, at its intrinsic size. With overlay set, the drawable of
     * resource overlayRes is drawn on top, centered at the top edge.
     */
    @JvmStatic
    fun bitmapDescriptorFromDrawable(
        context: Context,
        drawable: android.graphics.drawable.Drawable,
        overlayRes: Int,
        overlay: Boolean,
    ): com.google.android.gms.maps.model.BitmapDescriptor {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val top = if (overlay) androidx.core.content.ContextCompat.getDrawable(context, overlayRes) else null
        top?.let {
            val left = (drawable.intrinsicWidth / 2.0f - it.intrinsicWidth / 2.0f).toInt()
            it.setBounds(left, 0, it.intrinsicWidth + left, it.intrinsicHeight)
        }
        val canvas = android.graphics.Canvas(bitmap)
        drawable.draw(canvas)
        top?.draw(canvas)
        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /** The ring timeout of the alert call shown last (each new alert replaces it). */
    @JvmField
    var pendingListener: AbstractEventBase? = null

    /** The name an incoming call is shown under: its talker's, else its caller's, else the call title. */
    @JvmStatic
    fun getDisplayNameForCall(call: CallInfo, configuration: Configuration?): String =
        (call.getOriginator() ?: call.findSpeakingParticipant()?.takeIf { it.name != null })
            ?.let { ContactNameFormatter.formatName(it) } ?: call.title

    /**
     * The call's title: a group call's group by its shown name (without its owner part), else the
     * call's title; a call without one shows the localized unknown text.
     */
    @JvmStatic
    fun getCallTitle(call: CallInfo, context: Context): String =
        call.getGroupEntry()?.getName()
            ?: call.title.takeIf { it != "Unknown" } ?: context.getString(com.syscom.eptt.android.R.string.unknown)

    @JvmStatic
    fun injectActivity(activity: Activity) = AndroidInjection.inject(activity)

    @JvmStatic
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap, onResult: (Boolean) -> Unit): Uri? =
        CommonUtils.saveBitmapToGallery(context, bitmap, onResult)

    @JvmStatic
    fun cancelNotification(context: Context, notificationId: Int) = CommonUtils.cancelNotification(context, notificationId)

    // ---- string builders for log lines ----

    @JvmStatic
    fun newStringBuilder(text: String): StringBuilder = StringBuilder(text)

    @JvmStatic
    fun newBuilder(text: String): StringBuilder = StringBuilder(text)

    @JvmStatic
    fun prefixed(text: String): StringBuilder = StringBuilder(text)

    /** A builder holding before, the number and after, e.g. "play[" 3 "]: ". */
    @JvmStatic
    fun newFormattedStringBuilder(before: String, number: Int, after: String): StringBuilder =
        StringBuilder(before).append(number).append(after)

    @JvmStatic
    fun prefixedWithIndex(before: String, index: Int, after: String): StringBuilder =
        newFormattedStringBuilder(before, index, after)

    @JvmStatic
    fun concatBuilder(before: String, number: Int, after: String): StringBuilder =
        newFormattedStringBuilder(before, number, after)

    @JvmStatic
    fun logBoolean(text: String, flag: Boolean, tag: String) = logFlag(text, flag, tag)

    /** Appends count to the line and logs it under tag. */
    @JvmStatic
    fun logCount(line: StringBuilder, count: Int, tag: String) = Debugger.i(tag, line.append(count).toString())

    /** Logs the line followed by the number of listeners, e.g. "deliver to 3 listeners". */
    @JvmStatic
    fun logListenerCount(line: StringBuilder, count: Int, tag: String) =
        Debugger.v(tag, line.append(count).append(" listeners").toString())

    @JvmStatic
    fun logListenerCount(text: String, count: Int, tag: String) = logListenerCount(StringBuilder(text), count, tag)

    // ---- permissions, flows, reactive streams ----

    /**
     * PermissionChecker's result for the app: 0 when granted and its app op allowed, -1 when
     * denied, -2 when the app op is not allowed.
     */
    @JvmStatic
    fun checkAppOpPermission(context: Context, permission: String): Int =
        PermissionChecker.checkSelfPermission(context, permission)

    /** Shared empty array: a released slot has no continuations to resume. */
    @JvmField
    val emptyContinuations = arrayOfNulls<ContinuationCallback<*>>(0)

    /**
     * A shared flow without extra buffer that suspends emitters when full. Bit 0 of defaults
     * selects the default replay (0).
     */
    @JvmStatic
    fun <T> createSharedFlow(replay: Int, defaults: Int): MutableSharedFlow<T> =
        MutableSharedFlow(if (defaults and 1 != 0) 0 else replay, 0, BufferOverflow.SUSPEND)

    /** Reports a second onSubscribe to the consumer to the reactive error handler. */
    @JvmStatic
    fun reportDoubleSubscription(consumer: Class<*>) = EndConsumerHelper.reportDoubleSubscription(consumer)

    /**
     * Shows a message's text in view, or a loading label while its text has not been fetched yet
     * (the repository fetches it when the row is bound).
     */
    @JvmStatic
    fun setTitleOrLoading(view: TextView, message: ChatMessage) {
        view.text = if (message.text.isNullOrEmpty()) view.context.getString(com.syscom.eptt.android.R.string.message_loading) else message.text
    }
}
