/*
 * Contract for a configurable request: set the address, method, headers, read timeout and post
 * data, register a callback, and start, cancel or reset it. Results reach the callback as data or
 * as events.
 */
package app.core;

public interface DataListener {

    boolean setUrl(String address);

    boolean setMethod(int method);

    boolean setRequestProperty(String name, String value);

    void setReadTimeout(int readTimeout);

    boolean setPostData(byte[] data);

    void addPostData(String name, String value);

    void setListener(DataCallback listener);

    boolean start();

    boolean cancel();

    void reset();

    interface DataCallback {

        void onData(byte[] data);
        void onEvent(int evtType, int errorType, String errorMesg);
    }
}
