/*
 * Turns epoch-millisecond timestamps into date and time strings laid out for the default locale;
 * formatDate and formatTime each pass a skeleton to getFormatter2, which checks the context's
 * 24-hour setting before building the SimpleDateFormat.
 */
package app.format;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.text.Regex;

import app.text2.TextUtilsKt;

public final class TimeFormatter {
   public final Context context;

   public TimeFormatter(Context context) {
      super();
      this.context = context;
   }

   /**
    * Asks the platform for the default locale's best pattern for the skeleton, so field order and
    * separators follow that locale.
    */
   public final SimpleDateFormat getFormatter2(String skeleton) {
      String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
      // In 24-hour mode, rewrite the 12-hour fields and drop the AM/PM marker
      if (DateFormat.is24HourFormat(this.context)) {
         String replaced = TextUtilsKt.replaceAllWithHH(TextUtilsKt.replaceAllWithHH(pattern, "h"), "K");
         // Only a marker preceded by a space is removed, and the regex replaces every such match
         // in the pattern.
         pattern = (new Regex(" a")).replace(replaced, "");
      }

      return new SimpleDateFormat(pattern, Locale.getDefault());
   }

   public final String formatDate(long date) {
      return this.getFormatter2("MMM d yyyy").format(date);
   }

   public final String formatTime(long date) {
      return this.getFormatter2("h:mm a").format(date);
   }
}
