/*
 * Gson deserializer that builds a WebserviceFailureResponse.Failure from a JSON object. It reads
 * an optional integer "code" and a "details" member that is either a param/value object or a plain
 * primitive. Any exception while reading the members makes it return null instead of a partly
 * filled result.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;

import app.core.DebugLog;

import java.lang.reflect.Type;

public class FailureDeserializer implements JsonDeserializer {
    /**
     * A null element yields a Failure with no fields set. Absent members are skipped, and so are
     * JSON nulls: a "details" of null is neither an object nor a primitive, so both details fields
     * stay unset.
     */
    @Override
    public Object deserialize(JsonElement e, Type t, JsonDeserializationContext c)
            throws JsonParseException {

        WebserviceFailureResponse.Failure out = new WebserviceFailureResponse.Failure();
        JsonObject obj = null;
        if (e != null) obj = e.getAsJsonObject();

        DebugLog.debug0(2, "LIP: Failure deserialize: " + t);
        try {
            if (obj != null) {
                JsonElement code = obj.get("code");
                // getAsInt also parses numeric strings, so "code":"12" gives 12. A non-numeric
                // string throws, and the whole result becomes null.
                if (code != null && code.isJsonPrimitive()) {
                    out.code = code.getAsInt();
                }
                JsonElement details = obj.get("details");
                // An object form needs both param and value (a null value is kept as null); a
                // primitive form is kept as text.
                if (details != null) {
                    if (details.isJsonObject()) {
                        JsonObject v = details.getAsJsonObject();
                        JsonElement param = v.get("param");
                        JsonElement value = v.get("value");
                        if (param != null && value != null) {
                            out.details = new WebserviceFailureResponse.Details(param.getAsString(), value.isJsonNull() ? null : value.getAsString());
                        }
                    } else if (details.isJsonPrimitive()) {
                        out.detailString = details.getAsString();
                    }
                }
            }
        } catch (Exception err) {
            DebugLog.debug0(2, "LIP: Fail Failure deserialize: " + err);
            out = null;
        }

        return out;
    }
}
