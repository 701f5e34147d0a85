package app.call3;

/**
 * What ProviderFactory builds on each get(). None of its callers reads a member of it.
 */
public final class InjectableComponent {
}
