package support.throwables;

import app.util.CommonUtils;
import support.platform.Suppressor;

public class ThrowableSuppressor extends Suppressor {
    @Override
    public final void suppress(Throwable cause, Throwable exception) {
        CommonUtils.checkNotNullParam(cause, "cause");
        CommonUtils.checkNotNullParam(exception, "exception");
        // Both arguments must be non-null. Passing the same throwable twice makes addSuppressed
        // throw IllegalArgumentException.
        cause.addSuppressed(exception);
    }
}
