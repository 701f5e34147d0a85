/*
 * String helpers on the Kotlin runtime: null-aware equality with optional case folding, a blank
 * check, a region comparison, and a replace-all that always substitutes the literal HH.
 */
package app.text2;

import app.util.CommonUtils;
import app.layout.AppUtils;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;

public class TextUtilsKt {
    public static final boolean equalsMaybeIgnoreCase(String text, String other, boolean ignoreCase) {
        // Two nulls are equal, and a null on only one side is never equal.
        if (text == null) {
            return other == null;
        } else {
            if (!ignoreCase) {
                return text.equals(other);
            }
            return text.equalsIgnoreCase(other);
        }
    }

    public static final boolean isBlankText(CharSequence charSequence) {
        int i = 1;
        CommonUtils.checkNotNullParam(charSequence, "<this>");
        if (charSequence.length() != 0) {
            Iterable<Integer> range = new IntRange(0, charSequence.length() - 1);
            // i starts at 1 and drops to 0 at the first non-whitespace character, so empty or
            // all-whitespace text returns true.
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    if (!AppUtils.isWhitespaceOrSpace(charSequence.charAt(((IntIterator) it).nextInt()))) {
                        i = 0;
                        break;
                    }
                }
            }
            if (i == 0) {
                return false;
            }
        }
        return true;
    }

    public static final boolean regionMatchesAt(String text, String other, int offset, int length, boolean ignoreCase) {
        CommonUtils.checkNotNullParam(text, "<this>");
        CommonUtils.checkNotNullParam(other, "other");
        if (!ignoreCase) {
            // Compares length characters of text from index 0 with other from offset;
            // String.regionMatches returns false rather than throwing when a range runs past its
            // string.
            return text.regionMatches(0, other, offset, length);
        }
        return text.regionMatches(ignoreCase, 0, other, offset, length);
    }

    public static String replaceAllWithHH(String text, String target) {
        int index = StringsKt.indexOf(text, target, 0, false);
        if (index >= 0) {
            int length = target.length();
            // step keeps the search moving at least one character, so an empty target puts HH
            // before each character and at the end: "ab" becomes "HHaHHbHH".
            int step = length >= 1 ? length : 1;
            int capacity = (text.length() - length) + 2;
            if (capacity >= 0) {
                StringBuilder sb = new StringBuilder(capacity);
                int start = 0;
                do {
                    sb.append(text, start, index).append("HH");
                    start = index + length;
                    if (index >= text.length()) {
                        break;
                    }
                    index = StringsKt.indexOf(text, target, step + index, false);
                } while (index > 0);
                text = sb.append(text, start, text.length()).toString();
                CommonUtils.checkNotNullWithMessage(text, "stringBuilder.append(this, i, length).toString()");
                return text;
            }
            throw new OutOfMemoryError();
        }
        return text;
    }
}
