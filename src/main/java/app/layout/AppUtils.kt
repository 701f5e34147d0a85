package app.layout

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.privaren.AbstractCallEntry
import app.util.CommonUtils
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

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

    @JvmStatic
    fun cancelNotification(context: Context, notificationId: Int) = CommonUtils.cancelNotification(context, notificationId)
}
