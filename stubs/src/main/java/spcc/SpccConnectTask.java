package spcc;

/**
 * Stand-in for the SPCC library's connect task (see SpccServiceProvider): there is no service to
 * bind, so the provider's listener is told the connection failed.
 */
public final class SpccConnectTask implements Runnable {
    public final SpccServiceProvider provider;
    public final Object lock;

    public SpccConnectTask(SpccServiceProvider provider, Object lock) {
        this.provider = provider;
        this.lock = lock;
    }

    @Override
    public void run() {
        synchronized (lock) {
            SpccConnectionCallback listener = provider.listener;
            if (listener != null) {
                listener.onServiceConnectionResult(provider.serviceInterface != null);
            }
        }
    }
}
