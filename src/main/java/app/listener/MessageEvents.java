package app.listener;

import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;

/**
 * Groups the message callbacks into one nested listener interface.
 */
public interface MessageEvents {
    /**
     * Message callbacks: new messages, paged query results, status and timestamp updates, delivery
     * status and errors. currentTime lets the implementer supply the clock, and onStatus reports
     * an error value and a sent count.
     */
    interface Listener {

        /**
         * Mesaj ekleme callback'i.
         * @param message Message
         */
        void onMessage(Message message);

        /**
         * Mesaj sorgulama istegi icin callback.
         * @param sourceId Source Id
         * @param messagesTotal Toplam Mesaj sayisi
         * @param moreExtent Baska sayfa olup olmadigi
         * @param messages Mesaj bilgisini iceren obje array'i
         */
        void onMessagesReceived(int sourceId, int messagesTotal, boolean moreExtent, MessageMetaData[] messages);

        /**
         * Mesaj statu guncellemeleri.
         * @param messages Mesaj statulerini iceren obje array'i.
         */
        void onStatusUpdates(MessageStatusMetaData[] messages);

        /**
         * Timestamp guncellemesi.
         * @param id Mesaj id
         * @param timestamp Yeni Timestamp(long) degeri
         * @param status Mesaj statusu
         */
        void onTimestampUpdate(int id, long timestamp, int status);

        /**
         * Mesaj delivery status callback'i
         * @param messageDeliveryStatus mesaj delivery status
         */
        void onDeliveryStatus(MessageDeliveryStatus messageDeliveryStatus);

        /**
         * Hata callback'i
         *
         * @param errorCode Hata kodu
         * @param details   Hata detaylari
         */
        void onError(int errorCode, String details);

        /**
         * @return Su anki zaman
         */
        long currentTime();

        /**
         * Byte durum callback'i
         */
        void onStatus(int err, int sent);
    }
}
