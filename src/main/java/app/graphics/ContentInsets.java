/*
 * Immutable left, top, right and bottom edge values with value equality, convertible to and from
 * android.graphics Rect and Insets; the factories return the shared NONE instance when all four
 * edges are zero.
 */
package app.graphics;

import android.graphics.Insets;
import android.graphics.Rect;

public final class ContentInsets {

    /**
     * Shared instance that every factory returns for all-zero edges.
     */
    public static final ContentInsets NONE = new ContentInsets(0, 0, 0, 0);

    public final int left;

    public final int top;

    public final int right;

    public final int bottom;

    public ContentInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static ContentInsets of(int left,
                                   int top,
                                   int right,
                                   int bottom) {
        // Only the factories reuse NONE; the public constructor always makes a new object, so
        // compare with equals rather than ==.
        return left == 0 && top == 0 && right == 0 && bottom == 0 ?
                NONE : new ContentInsets(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so equality stays symmetric.
        if (o == null || ContentInsets.class != o.getClass()) return false;

        ContentInsets insets = (ContentInsets) o;

        return bottom == insets.bottom && left == insets.left &&
                right == insets.right && top == insets.top;
    }

    @Override
    public int hashCode() {
        // Combines the edges in left, top, right, bottom order with multiplier 31, consistent with
        // equals.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

    public static ContentInsets fromRect(Rect rect) {
        // Copies the four rect coordinates as edge values, without treating them as a width or
        // height.
        return of(rect.left, rect.top, rect.right, rect.bottom);
    }

    public static ContentInsets fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }
}
