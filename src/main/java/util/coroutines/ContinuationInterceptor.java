/*
 * Coroutine context element that wraps and later releases continuation callbacks. It is looked up
 * by the InterceptorKey singleton.
 */
package util.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface ContinuationInterceptor extends CoroutineContext.Element {

    /**
     * Single shared key instance, created once in the class's static initializer.
     */
    public static final class InterceptorKey implements CoroutineContext.Key<ContinuationInterceptor> {

        public static final InterceptorKey INSTANCE;


        static {
            INSTANCE = new InterceptorKey();
        }
    }

    /**
     * Interface fields are implicitly static and final, so this constant is 0, set when the
     * interface initializes.
     */
    int defaultPriority = computeDefaultPriority();


    static int computeDefaultPriority() {
        return 0;
    }


    <T> ContinuationCallback<T> interceptContinuation(ContinuationCallback<? super T> continuationCallback);

    void releaseInterceptedContinuation(ContinuationCallback<?> continuationCallback);
}
