package spcc;

/** Stand-in for the SPCC library's connection callback (see SpccServiceProvider). */
public interface SpccConnectionCallback {
    void onServiceConnectionResult(boolean result);
}
