/*
 * Gson adapter for java.sql.Time that uses the 12-hour "hh:mm:ss a" pattern with an AM/PM marker
 * in the default locale. FACTORY returns a new adapter only for exactly java.sql.Time and null
 * otherwise. JSON null maps to a null Time in both directions. Parsing and formatting lock the
 * adapter, so one formatter is never used by two threads at once.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };
    public final SimpleDateFormat timeFormat;

    public SqlTimeTypeAdapter() {
        //not thread safe
        timeFormat = new SimpleDateFormat("hh:mm:ss a");
    }

    @Override
    public Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String jsonTimeString = in.nextString();
        try {
            java.util.Date utilDate;
            synchronized (this) {
                // The text has no date fields, so the formatter fills them from the epoch, and the
                // resulting Time carries only the clock time in the default time zone.
                utilDate = timeFormat.parse(jsonTimeString);
                // Returning inside the synchronized block still releases the lock on exit.
                return new Time(utilDate.getTime());
            }
        } catch (ParseException e) {
            throw new JsonSyntaxException("Failed parsing '" + jsonTimeString + "' as SQL Time; at path "
                    + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String timeString;
            synchronized (this) {
                timeString = timeFormat.format(value);
            }
            out.value(timeString);
        }
    }
}
