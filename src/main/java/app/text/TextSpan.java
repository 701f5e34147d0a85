/*
 * Mutable span of text with start and end offsets, where a negative start means the start is
 * unknown. hashCode uses only text and end, so spans that equals treats as equal without comparing
 * start still hash alike.
 */
package app.text;

import android.text.TextUtils;

import java.util.Objects;

public class TextSpan {
    public int end;
    public String text;
    public int start;

    public TextSpan(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean bothStartsKnown;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextSpan)) {
            return false;
        }
        TextSpan textSpan = (TextSpan) obj;
        int ownStart = this.start;
        // e.g. ("ab", -1, 5) equals ("ab", 3, 5) because one start is negative, but ("ab", 2, 5)
        // and ("ab", 3, 5) differ.
        if (ownStart < 0 || textSpan.start < 0) {
            bothStartsKnown = false;
        } else {
            bothStartsKnown = true;
        }
        // start only takes part in the comparison when both sides have a known (non-negative) value
        return bothStartsKnown ? TextUtils.equals(this.text, textSpan.text) && this.start == textSpan.start && this.end == textSpan.end : TextUtils.equals(this.text, textSpan.text) && this.end == textSpan.end;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.text, Integer.valueOf(this.end));
    }
}
