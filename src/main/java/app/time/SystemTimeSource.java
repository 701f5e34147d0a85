package app.time;

/**
 * The wall clock the signalling protocol checks message lifetimes against.
 */
public class SystemTimeSource {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
