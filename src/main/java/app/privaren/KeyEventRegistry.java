/*
 * Contract for a hardware button event source: listeners are registered per event kind, and the
 * boolean methods report which kinds the source has and whether it debounces. PTT and emergency
 * listeners get press and release, other-event listeners an int.
 */
package app.privaren;

public interface KeyEventRegistry {
    void registerEmergencyActionListener(EmergencyActionListener listener);

    void registerEmergencyListener(EmergencyListener listener);

    void registerOtherEventListener(OtherEventListener listener);

    void registerPttListener(PttListener listener);

    boolean debounceEvents();

    boolean hasEmergencyAction();

    boolean hasEmergencyButton();

    boolean hasOtherEvents();

    boolean hasPttButton();

    interface OtherEventListener {
        void onOtherEvent(int event);
    }

    interface EmergencyActionListener {

    }

    interface EmergencyListener {
        void onPress();

        void onRelease();
    }

    interface PttListener {
        void onRelease();

        void onPress();
    }
}
