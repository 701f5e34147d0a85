/*
 * Base class for coroutine context elements that stores the element's key. fold, get, minusKey and
 * plus all delegate to Kotlin's CoroutineContext.Element.DefaultImpls, so a subclass supplies only
 * the key. The standard element behaviour follows from that key: get returns this element when the
 * requested key equals it, and minusKey removes the element for that key.
 */
package util.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;
import app.util.CommonUtils;

public abstract class AbstractContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;


    /**
     * The key must be non-null and is checked under the name key. It is fixed for the element's
     * lifetime, because getKey and every delegated operation compare against it.
     */
    public AbstractContextElement(CoroutineContext.Key<?> key) {
        CommonUtils.checkNotNullParam(key, "key");
        this.key = key;
    }


    @Override
    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> function2) {
        return CoroutineContext.Element.DefaultImpls.fold(this, r, function2);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
