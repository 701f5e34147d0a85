/*
 * Holds an error as a message string paired with a resource id, with value equality over both
 * fields.
 */
package app.ui.text;

import android.support.v4.media.b_2;

import app.util.CommonUtils;

public final class ErrorWrapper {
    public final String message;
    public final int resId;

    public ErrorWrapper(String message, int resId) {
        this.message = message;
        this.resId = resId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ErrorWrapper)) {
            return false;
        }
        ErrorWrapper errorWrapper = (ErrorWrapper) o;
        // Equality covers the same two fields that hashCode combines, so equal wrappers always
        // hash alike.
        return CommonUtils.areEqual(this.message, errorWrapper.message)
                && this.resId == errorWrapper.resId;
    }

    @Override
    public final int hashCode() {
        // A null message hashes as zero, so every instance is hashable.
        return ((this.message == null ? 0 : this.message.hashCode()) * 31) + this.resId;
    }

    @Override
    public final String toString() {
        // The output labels the message as "string". b_2.d receives the builder, the resource id
        // and the closing parenthesis to produce the final text.
        StringBuilder h = b_2.h("ErrorWrapper(string=");
        h.append(this.message);
        h.append(", resId=");
        return b_2.d(h, this.resId, ')');
    }
}
