/*
 * Formats one pending message as a styled notification line for MessageNotifier, with the sender's
 * name in bold and the group and text in normal weight.
 */
package app.notification;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;

public final class MessageStyleFactory {

    public ESChatService service;

    public MessageStyleFactory(ESChatService service) {
        this.service = service;
    }

    /**
     * A null message gives an empty line. Example: sender "ann", group "ops@host" and summary "hi"
     * give "\nann (ops) hi", and prefixLen 4 makes the newline plus "ann" bold.
     */
    public Spannable buildSummary(MessageMetaData message) {
        SpannableString line = new SpannableString("");
        if (message != null) {
            MessageParticipant sender = message.sender;
            int prefixLen = sender != null && sender.username != null
                ? sender.username.length() + 1
                : 1;
            String grpScreenName = "";
            if (message.group != null) {
                String group = message.group;
                int nameEnd = group.length();
                // Show the group name only up to a '%' or '@'
                if (group.contains("%")) {
                    // '%' is searched first, so "a@b%c" is shown as "a@b".
                    nameEnd = group.indexOf('%');
                } else if (group.contains("@")) {
                    nameEnd = group.indexOf('@');
                }
                grpScreenName = " (" + group.substring(0, nameEnd) + ")";
            }
            // With no summary, a type with bit 2 set shows "image"; any other type shows empty
            // text.
            String msgTxt = message.summary != null
                ? message.summary
                : ((message.type & 2) == 2)
                    ? "image"
                    : "";
            String sms = "\n" +
                    (sender != null ? sender.username : "") +
                    grpScreenName + " " + msgTxt;
            line = new SpannableString(sms);
            // With no sender name, prefixLen is 1, so only the leading newline is bold.
            line.setSpan(new StyleSpan(Typeface.BOLD), 0, prefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            line.setSpan(new StyleSpan(Typeface.NORMAL), prefixLen, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return line;
    }
}
