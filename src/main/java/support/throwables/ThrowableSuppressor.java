/*
 * Implements the platform hook by checking both arguments for null and attaching exception to
 * cause through Throwable.addSuppressed.
 */
package support.throwables;

import app.util.CommonUtils;
import kotlin.internal.PlatformImplementations;

public class ThrowableSuppressor extends PlatformImplementations {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        CommonUtils.checkNotNullParam(cause, "cause");
        CommonUtils.checkNotNullParam(exception, "exception");
        cause.addSuppressed(exception);
    }
}
