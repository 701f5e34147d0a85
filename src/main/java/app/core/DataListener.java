package app.core;

public interface DataListener {

    /**
     * Raw bytes arrive through onData; event codes and error text through onEvent.
     */
    interface DataCallback {

        void onData(byte[] data);
        void onEvent(int evtType, int errorType, String errorMesg);
    }
}
