/*
 * Turns an HTML string into a Spanned, choosing the Html.fromHtml overload for the running Android
 * release.
 */
package app.ui2;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.util.CommonUtils;

public final class HtmlFormatter {

    public static final Spanned toSpanned(String message) {
        CommonUtils.checkNotNullParam(message, "message");
        // The overload with a flags argument exists from API 24 on, so flags value 1 is passed
        // only there. Older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            Spanned fromHtml = Html.fromHtml(message, 1);
            CommonUtils.checkNotNullWithMessage(fromHtml, "fromHtml(message, flags)");
            return fromHtml;
        }
        Spanned fromHtml2 = Html.fromHtml(message);
        CommonUtils.checkNotNullWithMessage(fromHtml2, "fromHtml(message)");
        return fromHtml2;
    }
}
