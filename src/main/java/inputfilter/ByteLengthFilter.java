package inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Caps the UTF-8 size of the edited text at maxBytes: an insertion is cut back, a character at a
 * time, until the whole text fits. InputFilter.LengthFilter caps the character count instead.
 */
public final class ByteLengthFilter implements InputFilter {
    public final int maxBytes;

    public ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = utf8Length(dest.subSequence(0, dstart)) + utf8Length(dest.subSequence(dend, dest.length()));
        int room = maxBytes - kept;
        if (utf8Length(source.subSequence(start, end)) <= room) {
            return null;
        }
        int cut = end;
        while (cut > start && utf8Length(source.subSequence(start, cut)) > room) {
            cut--;
            // never split a surrogate pair
            if (cut > start && Character.isHighSurrogate(source.charAt(cut - 1))) {
                cut--;
            }
        }
        return source.subSequence(start, cut);
    }

    private static int utf8Length(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
