package app.contacts;

import com.polidea.rxandroidble2.RxBleConnection;
import com.milalia.eptt.core.common.Participant;

import app.ble.scan.BleDeviceAdapter;
import kotlin.comparisons.ComparisonsKt;
import app.dynamite.ContactNameFormatter;

import java.util.Comparator;

/**
 * Mode 0 orders participants, and every other mode orders BLE devices.
 */
public final class SortOrderComparator implements Comparator {

   public static final SortOrderComparator byParticipantState = new SortOrderComparator(0);
   public static final SortOrderComparator byConnectionState = new SortOrderComparator(1);
   public final int mode;

   @Override
   public final int compare(Object t1, Object t2) {
      int result = 0;
      switch(this.mode) {
      case 0: {
         Participant p1 = (Participant) t1;
         Participant p2 = (Participant) t2;
         if (p1 != null) {
            // joined participants are placed before all others
            if (p2 != null && p1.state != Participant.State.JOINED && p2.state == Participant.State.JOINED) {
               // MAX_VALUE and MIN_VALUE are used only for their signs.
               return Integer.MAX_VALUE;
            }
            // When both are joined, or neither is, the formatted names decide the order.
            if (p2 != null && (p2.state == Participant.State.JOINED || p1.state != Participant.State.JOINED)) {
               ContactNameFormatter formatter = ContactNameFormatter.INSTANCE;
               return ComparisonsKt.compareValues(formatter.formatParticipantName(p1),
                       formatter.formatParticipantName(p2));
            }
            return Integer.MIN_VALUE;
         }
         return Integer.MAX_VALUE;
      }
      default: {
         BleDeviceAdapter.BleDevice first = (BleDeviceAdapter.BleDevice) t1;
         BleDeviceAdapter.BleDevice second = (BleDeviceAdapter.BleDevice) t2;
         RxBleConnection.RxBleConnectionState connectionState = first.connectionState;
         // A connected device sorts before one in any other state; devices whose connection
         // states are both connected, or both not connected, compare as equal.
         switch (connectionState) {
            case CONNECTED:
               result = -1;
               break;
            default:
               break;
         }
         if (second.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
            result += 1;
         }
         return result;
      }
      }
   }


   public SortOrderComparator(int mode) {
      this.mode = mode;
   }
}
