package app.crypto;

/**
 * A failure in the voice-privacy crypto layer (bad key, failed native call). The event queue
 * treats it as fatal for the queue and reports it with code 1.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }
}
