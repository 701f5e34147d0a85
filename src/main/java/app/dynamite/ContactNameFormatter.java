package app.dynamite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's small helpers for showing names and for reading its settings: display names of
 * contacts, group members, call participants and message senders (the user name, or the first and
 * last name when there is no user name), group names, and the manifest meta-data and preference
 * strings that name the UI classes, receivers and server settings.
 */
public final class ContactNameFormatter {
    private static final String TAG = "CNF";

    public static final ContactNameFormatter INSTANCE = new ContactNameFormatter();
    public static final ContactNameFormatter instance = INSTANCE;
    public static final ContactNameFormatter formatter = INSTANCE;
    public static final ContactNameFormatter displayNames = INSTANCE;
    public static final ContactNameFormatter DEFAULT = INSTANCE;

    /**
     * The attributes ConstraintLayer reads (android:visibility at 6, android:elevation at 22).
     */
    public static final int[] styleableAttrs = R.styleable.ConstraintLayout_Layout;

    private ContactNameFormatter() {
    }

    /* ---------------------------------------------------------------- names */

    /**
     * The user name when there is one, else "first last" (either may be missing); "" when none.
     */
    public static String format(String username, String firstName, String lastName) {
        if (username != null && username.length() > 0) {
            return username;
        }
        StringBuilder sb = new StringBuilder();
        if (firstName != null && firstName.length() > 0) {
            sb.append(firstName);
        }
        if (lastName != null && lastName.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName);
        }
        return sb.toString();
    }

    /**
     * A contact's name; with forSort the name is lower-cased so that sorting ignores case.
     */
    public static String format(ContactList.Entry entry, boolean forSort) {
        if (entry == null) {
            return "";
        }
        String name = format(entry.username, entry.firstName, entry.lastName);
        return forSort ? name.toLowerCase() : name;
    }

    /**
     * A group's name without its owner part ("team%ops" shows "team").
     */
    public static String format(GroupList.Entry entry) {
        if (entry == null || entry.name == null) {
            return "";
        }
        String name = entry.getName();
        return name != null ? name : "";
    }

    public String format(Participant participant) {
        return participant == null ? "" : format(participant.name, participant.firstName, participant.lastName);
    }

    public String format(MessageParticipant participant) {
        return participant == null ? "" : format(participant.username, participant.first, participant.last);
    }

    public String formatName(String username, String firstName, String lastName) {
        return format(username, firstName, lastName);
    }

    public static String formatName(ContactList.Entry entry, boolean forSort) {
        return format(entry, forSort);
    }

    public static String formatName(Participant participant) {
        return INSTANCE.format(participant);
    }

    public String formatName(GroupMemberList.Entry member) {
        return formatMemberName(member);
    }

    public String formatParticipantName(Participant participant) {
        return format(participant);
    }

    public String formatMemberName(GroupMemberList.Entry member) {
        return member == null ? "" : format(member.username, member.firstName, member.lastName);
    }

    public static String formatGroupName(GroupList.Entry entry) {
        return format(entry);
    }

    public static String getDisplayName(GroupList.Entry entry) {
        return format(entry);
    }

    public static String getDisplayName(ContactList.Entry entry, boolean forSort) {
        return format(entry, forSort);
    }

    public String getDisplayName(Participant participant) {
        return format(participant);
    }

    public String getDisplayName(CallHistEntry.Participant participant) {
        return participant == null ? "" : format(participant.username, participant.firstName, participant.lastName);
    }

    public String displayName(Participant participant) {
        return format(participant);
    }

    public static String displayName(MessageParticipant participant) {
        return INSTANCE.format(participant);
    }

    /* ------------------------------------------------------------ settings */

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (Exception e) {
            Debugger.w(TAG, "no meta-data: " + e);
            return null;
        }
    }

    /**
     * The manifest meta-data value under key as text, or null when it is not there.
     */
    public static String getMetaDataString(Context context, String key) {
        Bundle bundle = metaData(context);
        Object value = bundle != null ? bundle.get(key) : null;
        return value != null ? value.toString() : null;
    }

    public static String getMetaData(Context context, String key) {
        return getMetaDataString(context, key);
    }

    public static String getMetaDataValue(Context context, String key) {
        return getMetaDataString(context, key);
    }

    public static String readStringSetting(Context context, String key) {
        return getMetaDataString(context, key);
    }

    /**
     * A setting stored in the app's preferences, else the manifest meta-data of that name.
     */
    public static String getPrefString(Context context, String key) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        return value != null ? value : getMetaDataString(context, key);
    }

    /**
     * The class the meta-data under key names, or null when there is none or it cannot be loaded.
     */
    public static Class getMetaDataClass(Context context, String key) {
        String name = getMetaDataString(context, key);
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Debugger.w(TAG, "no class " + name + " for " + key);
            return null;
        }
    }

    public static Class<?> resolveClass(Context context, String key) {
        return getMetaDataClass(context, key);
    }

    /**
     * The UI's main activity, named by the meta-data uiMainClass.
     */
    public static Class<?> getMainUiClass(Context context) {
        return getMetaDataClass(context, "uiMainClass");
    }

    public static Class<?> getMainActivityClass(Context context) {
        return getMainUiClass(context);
    }

    public static Class<?> getActivityClass(Context context) {
        return getMainUiClass(context);
    }

    public static Class<?> getLaunchActivity(Context context) {
        return getMainUiClass(context);
    }

    /**
     * The receiver keys listed (comma separated) in the meta-data under key, or null when none.
     */
    public static Set getReceiverNames(Context context, String key) {
        String list = getMetaDataString(context, key);
        if (list == null) {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        for (String name : list.split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /**
     * The class name the meta-data under key gives, or null.
     */
    public static String getReceiverClassName(Context context, String key) {
        return getMetaDataString(context, key);
    }

    /**
     * Whether the content at uri can still be opened.
     */
    public static boolean isAvailable(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }
}
