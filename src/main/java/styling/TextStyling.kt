package styling

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Builds the styled rows of the contact info text: each helper takes and returns a
 * SpannableString, so they nest (label(bold(plain(...)))) and the pieces keep their spans when
 * joined with TextUtils.concat.
 */

/** The text as a spannable; null gives an empty text. */
fun plainText(text: String?): SpannableString = SpannableString(text ?: "")

fun boldText(text: SpannableString): SpannableString = text.apply {
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** A row's label: the rows join label and value directly, so the label ends with a space. */
fun labelText(text: SpannableString): SpannableString {
    val label = SpannableString("$text ")
    android.text.TextUtils.copySpansFrom(text, 0, text.length, Any::class.java, label, 0)
    return label
}

/** A row's value, shown as it is. */
fun valueText(text: SpannableString): SpannableString = text

/** A tappable value (phone number, e-mail address): underlined; the caller adds the click span. */
fun linkText(text: SpannableString): SpannableString = text.apply {
    setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** The text in one of the app's colours. */
fun Fragment.colorText(@ColorRes color: Int, text: SpannableString): SpannableString = text.apply {
    setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
