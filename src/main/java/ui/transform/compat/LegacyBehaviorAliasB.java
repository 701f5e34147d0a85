package ui.transform.compat;

/**
 * Alias of {@link h5.c_2}.
 */
@Deprecated
public final class LegacyBehaviorAliasB extends h5.c_2 {}
