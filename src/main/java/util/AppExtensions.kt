/*
 * Top-level helpers callable from Kotlin and Java. They hold a process-wide application context
 * that initContext must set before appContext is read; an earlier read throws
 * UninitializedPropertyAccessException. They also cover logging forwarders to Debugger, readers
 * and single-value writers on the default SharedPreferences, and small ListPreference, view and
 * color helpers. Each preference writer edits and calls apply(), so the new value is readable at
 * once and is written to disk in the background.
 */
package util

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.milalia.eptt.jcommon.Debugger

/** The application context, set once the service is bound. */
lateinit var appContext: Context

fun initContext(context: Context) {
    // Keeping the application context rather than the caller's avoids holding an Activity past its
    // life; when it is null the given context is kept instead.
    appContext = context.applicationContext ?: context
}

// ---- log lines ----

fun logInfo(tag: String, message: String) = Debugger.i(tag, message)

/**
 * logi and logd forward to the same Debugger call as logInfo, so the three differ only in name.
 */
fun logi(tag: String, message: String) = Debugger.i(tag, message)

fun logd(tag: String, message: String) = Debugger.i(tag, message)

fun traceLog(tag: String, message: String) = Debugger.v(tag, message)

// ---- preferences ----

/** The app's default shared preferences. */
val Context.preferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

fun preferences(context: Context): SharedPreferences = context.preferences

fun putStringPref(context: Context, key: String, value: String) =
    context.preferences.edit().putString(key, value).apply()

/**
 * Without the rename this extension and the top-level putStringPref would both compile to
 * putStringPref(Context, String, String) and clash on the JVM; getPrefsOf below is renamed for the
 * same reason.
 */
@JvmName("putStringPrefIn")
fun Context.putStringPref(key: String, value: String) = putStringPref(this, key, value)

fun getPrefs(context: Context): SharedPreferences = context.preferences

@JvmName("getPrefsOf")
fun Context.getPrefs(): SharedPreferences = preferences

fun hasPref(context: Context, key: String): Boolean = context.preferences.contains(key)

fun getIntPref(context: Context, key: String, defaultValue: Int): Int = context.preferences.getInt(key, defaultValue)

fun putIntPref(context: Context, key: String, value: Int) = context.preferences.edit().putInt(key, value).apply()

fun putBooleanPref(context: Context, key: String, value: Boolean) =
    context.preferences.edit().putBoolean(key, value).apply()

fun Preference.getPreferenceString(resId: Int): String = context.getString(resId)

/**
 * Fills the list with one row per pair (label resource to value) and selects the row whose value
 * is entry.
 */
fun ListPreference.setEntriesFromPairs(context: Context, entry: Int, entries: Array<out Pair<Int, Int>>) {
    // For pairs (a to 5) and (b to 9) with entry 9, the labels are the strings of a and b, the
    // values are "5" and "9", and value "9" selects the second row.
    this.entries = entries.map { context.getString(it.first) }.toTypedArray()
    entryValues = entries.map { it.second.toString() }.toTypedArray()
    value = entry.toString()
}

// ---- views and resources ----

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
