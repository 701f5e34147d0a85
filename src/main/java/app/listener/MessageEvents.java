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
     * Message callbacks: new messages, the message list, status updates, request results, delivery
     * status, message counts and errors. getLatestMid tells where the next list fetch starts.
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
        void onMessageList(int sourceId, int messagesTotal, boolean moreExtent, MessageMetaData[] messages);

        /**
         * Mesaj statu guncellemeleri.
         * @param messages Mesaj statulerini iceren obje array'i.
         */
        void onMessageStatusList(MessageStatusMetaData[] messages);

        /**
         * Sonucu bildirilen istek.
         * @param transactionType Istek tipi
         * @param mid Mesaj id
         * @param error Hata kodu (0: basarili)
         */
        void onMessagingResult(int transactionType, long mid, int error);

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
         * @return Bilinen en son mesaj id
         */
        long getLatestMid();

        /**
         * Mesaj sayilari callback'i
         */
        void onMessageNotify(int total, int unopened);
    }
}
