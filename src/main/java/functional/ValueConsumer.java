package functional;

/**
 * One of the two types a ValueCallback serves as; no caller names a member of it.
 */
public interface ValueConsumer<R> {}
