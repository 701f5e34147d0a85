/*
 * Gson adapter that reads and writes java.sql.Date as text in the "MMM d, yyyy" pattern, using the
 * default locale and time zone. FACTORY supplies a new adapter, each with its own formatter,
 * whenever Gson asks for exactly java.sql.Date. Use of the formatter is synchronized on the
 * adapter because SimpleDateFormat keeps mutable state.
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
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null tells Gson this factory does not handle the type, so other types,
            // subclasses included, fall through to other factories.
            return type.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String jsonDateString = in.nextString();

        try {
            java.util.Date utilDate;
            synchronized (this) {
                utilDate = dateFormat.parse(jsonDateString);
            }
            long jsonDateTime = utilDate.getTime(); // get the timestamp of the JSON string
            return new Date(jsonDateTime); // turn the JSON timestamp into a Date object

        } catch (ParseException e) {
            // Text that doesn't fit the pattern surfaces as Gson's JsonSyntaxException with the
            // JSON path, keeping the ParseException as its cause.
            throw new JsonSyntaxException("Failed parsing '" + jsonDateString + "' as SQL Date; at path "
                    + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateString;
            synchronized (this) {
                dateString = dateFormat.format(value);
            }
            out.value(dateString);
        }
    }
}
