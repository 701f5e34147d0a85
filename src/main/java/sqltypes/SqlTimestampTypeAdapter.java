/*
 * Gson adapter for java.sql.Timestamp that delegates to whatever adapter Gson holds for
 * java.util.Date, so the text format follows that adapter. Reading converts the returned Date to a
 * Timestamp through its millisecond time, and a null Date gives a null Timestamp. Writing passes
 * the Timestamp straight through, which works because Timestamp extends java.util.Date.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public final class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == Timestamp.class) {
                TypeAdapter<Date> dateAdapter = gson.getAdapter(Date.class);
                // Looking up the Date adapter here ties this adapter to the Gson instance that
                // created it, including any Date adapter registered on it.
                return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateAdapter, null);
            }
            return null;
        }
    };

    public final TypeAdapter<Date> dateAdapter;

    public SqlTimestampTypeAdapter(TypeAdapter<Date> adapter, TypeAdapterFactory factory) {
        dateAdapter = adapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        Date d = dateAdapter.read(in);
        Timestamp t = null;
        if (d != null) {
            t = new Timestamp(d.getTime());
        }
        return t;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        dateAdapter.write(out, value);
    }
}
