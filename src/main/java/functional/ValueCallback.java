/*
 * Joins ValueConsumer and KotlinConsumer into one callback type over R.
 */
package functional;

import interop.KotlinConsumer;

public interface ValueCallback<R> extends ValueConsumer<R>, KotlinConsumer<R> {}
