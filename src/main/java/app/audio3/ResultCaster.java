/*
 * RxJava Function for flatMap that casts each value to Observable and returns it unchanged, so a
 * stream of Observables is flattened into their items; any value that is not an Observable fails
 * with ClassCastException.
 */
package app.audio3;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class ResultCaster implements Function {
    public static final ResultCaster INSTANCE = new ResultCaster();

    @Override
    public final Object apply(Object result) {
        return (Observable) result;
    }
}
