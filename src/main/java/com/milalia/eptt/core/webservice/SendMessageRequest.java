/*
 * Builds the body of a sendMessage webservice request from an OutgoingMessage. It copies the
 * template, group and recipient ids and packs the message text and image into an ordered content
 * array. It also derives transactionId: it joins the current epoch seconds as zero-padded hex with
 * the text and image, hashes that with SHA-384 through the crypto provider, and hex-encodes the
 * digest. The same content sent in a different second therefore gets a different id.
 */
package com.milalia.eptt.core.webservice;

import app.core.CryptoProvider;

import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.MessageContent;
import com.milalia.eptt.core.common.OutgoingMessage;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.util.Date;

public final class SendMessageRequest extends WebserviceRequest.Request {
    /*
    request    sendMessage
-   templateId int
-   toGroup    int
-   toContacts    optional    array <int>
-   content    array <MessageContent>
-   transactionId  String      hexadecimal identifier
*/
    public String request = "sendMessage";
    public int templateId;
    public int toGroup;
    public int[] toContacts;
    public MessageContent[] content;
    public String transactionId;

    public SendMessageRequest(CryptoProvider cryptoProvider, OutgoingMessage m) {
        // epoch seconds as hex, left-padded to 16 characters
        final Date epochTime = new Date();
        final long epochSeconds = epochTime.getTime() / 1000;
        final StringBuilder messageToHash = new StringBuilder(Long.toHexString(epochSeconds));
        // Pads on the left to a fixed width. For example, 255 seconds gives "ff", which becomes
        // "00000000000000ff". Values that already have 16 hex digits are left as they are.
        while (messageToHash.length() < 16) { messageToHash.insert(0, "0"); }
        this.templateId = m.templateId;
        this.toGroup = m.toGid;
        // When the message has no recipient ids, toContacts stays null. Otherwise the ids are
        // copied into a new array, so changing the message's array later does not change the
        // request.
        if (m.toUids != null) {
            this.toContacts = new int[m.toUids.length];
            System.arraycopy(m.toUids, 0, this.toContacts, 0, m.toUids.length);
        }
        final String text = m.text;
        final String image = m.image;
        // contentSize is 0, 1 or 2. A message with neither text nor image gets an empty content
        // array, and its hash covers only the time prefix.
        int contentSize = 0;
        int index = 0;
        if (text != null) {
            ++contentSize;
        }
        if (image != null) {
            ++contentSize;
        }
        this.content = new MessageContent[contentSize];
        if (text != null) {
            final MessageContent messageText = new MessageContent(
                    index,
                    "text/plain",
                    text
            );
            this.content[index] = messageText;
            // Advancing index puts the image at slot 1 after text, or at slot 0 when there is no
            // text. Each MessageContent index therefore matches its array position.
            index++;
            messageToHash.append(m.text);
        }
        if (image != null) {
            final MessageContent messageBytes = new MessageContent(
                    index,
                    "image/jpeg",
                    image
            );
            this.content[index] = messageBytes;
            messageToHash.append(m.image);
        }
        //hash
        final byte[] hash = ((VoicePrivacyBridge) cryptoProvider).sha384Digest(Helpers.stringToByteArray(messageToHash.toString()));
        this.transactionId = Helpers.toHexString(hash);
    }
}
