/*
 * Static helpers for text entry and display: adding links to a text view, a key listener and two
 * input filters that restrict typed or pasted characters, and functions that turn a call or group
 * entry into a display name or classify its group kind. The members share no mutable state. Each
 * filter and the listener is a single shared instance that can be set on many views.
 */
package app.ui.text;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.text.util.Linkify;
import android.widget.TextView;

import app.privaren.SingleKeyHandler;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.jcommon.Internationalization;
import com.milalia.eptt.jcommon.lists.ListHelper;

public final class TextInputHelper {

    /**
     * Adds clickable links of all kinds to the text view, ignoring any failure.
     */
    public static void addLinksSafely(TextView textView) {
        // A null view returns at once without touching Linkify.
        if (textView == null) {
            return;
        }

        try {
            Linkify.addLinks(textView, Linkify.ALL);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * NumberKeyListener drops any key whose character is absent from getAcceptedChars, and that
     * set is fetched from Internationalization on each call. The reported text input class affects
     * the keyboard layout, not the filtering.
     */
    public static final NumberKeyListener NUMERIC_KEY_LISTENER = new NumberKeyListener() {
        @Override
        public final char[] getAcceptedChars() {
            return Internationalization.getValidUserInputCharacters();
        }

        @Override
        public final int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

    };

    public static final InputFilter UTF8_NAME_FILTER =
            new InputFilter() {
                public CharSequence filter(CharSequence source,
                                           int start,
                                           int end,
                                           Spanned dest,
                                           int dstart,
                                           int dend) {
                    // Returning an empty string discards the whole inserted range, so pasting text
                    // with even one rejected character inserts nothing at all. A deletion has
                    // start equal to end, skips the loop, and is always allowed.
                    for (int i = start; i < end; i++) {
                        if (!Helpers.isUtf8CharacterValidUserOrGroupName(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null; // keep original
                }
            };

    public static final InputFilter ISO_LATIN1_NAME_FILTER =
            new InputFilter() {
                public CharSequence filter(CharSequence source,
                                           int start,
                                           int end,
                                           Spanned dest,
                                           int dstart,
                                           int dend) {
                    // Same rule as the UTF-8 filter, but each character is checked against the ISO
                    // Latin-1 name rules.
                    for (int i = start; i < end; i++) {
                        if (!Helpers.isIsoLatin1CharacterValidUserOrGroupName(source.charAt(i))) {
                            return "";
                        }
                    }

                    return null; // keep original
                }
            };

    public static final String buildDisplayName(SingleKeyHandler entry, String activity, String username) {
        // The 0 argument is passed as is to parseName; the parsed name and owner fields drive both
        // the display text and the owner suffix below.
        ListHelper.EntryInfo ei = ListHelper.parseName(entry.groupName, 0);
        // use the parsed name when present, otherwise the given fallback
        String displayName = ei.name != null && ei.name.length() > 0 ? ei.name
                : activity;

        // an originator's name takes precedence
        if (entry.originator != null) {
            String initiatorName = entry.originator.username;
            if (initiatorName != null) {
                // Example: initiator "X" with display name "Team" gives "X (Team)", but a display
                // name starting with "COCL" gives just "X". A null initiator username falls
                // through to the forms below.
                if (displayName.startsWith("COCL")) {
                    return initiatorName;
                } else {
                    return initiatorName + " (" + displayName + ")";
                }
            }
        }

        if (ei.owner != null) {
            return username + " " + displayName + " (" + ei.owner + ")";
        }
        // Example: username "U", an empty parsed name and activity "Call" give "U Call", or "U
        // Call (O)" when the parsed owner is "O".
        return username + " " + displayName;
    }

    // True for enterprise and broadcast groups when the initiate type is BROADCAST.
    public static final boolean isOneToOneGroup(GroupList.Entry e) {
        // A null entry yields false rather than an exception.
        if (e != null
                && (e.groupType == GroupList.GroupType.ENTERPRISE
                || e.groupType == GroupList.GroupType.BROADCAST)
                && e.initiateType == GroupList.InitiateType.BROADCAST) {
            return true;
        }
        return false;
    }
}
