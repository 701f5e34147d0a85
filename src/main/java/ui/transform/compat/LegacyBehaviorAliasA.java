package ui.transform.compat;

/**
 * Alias of {@link i5.a_2}.
 */
@Deprecated
public final class LegacyBehaviorAliasA extends i5.a_2 {}
