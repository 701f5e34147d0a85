/*
 * Stream subclass that only stores in source the Upstream it was built from.
 */
package app.source;

import stream.AbstractStream;
import upstream.Upstream;

public final class WrappedSource<T> extends AbstractStream<T> {
    public final Upstream<? extends T> source;

    public WrappedSource(Upstream<? extends T> source) {
        this.source = source;
    }
}
