package app.call3;

/**
 * The sign-in (OAuth) use case that ChatDependencies takes and null-checks; SingletonProviderFactory
 * builds a new one on each get(). None of its callers reads a member of it.
 */
public final class PositionStoreImpl {
}
