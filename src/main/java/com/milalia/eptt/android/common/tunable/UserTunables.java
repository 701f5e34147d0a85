package com.milalia.eptt.android.common.tunable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Per-user settings sent in the configuration (platformUserTunables, a JSON object). Gson maps
 * fields by name; keys missing from the JSON keep the defaults below.
 */
public class UserTunables {
    public int micSource = 0;

    /** Null for null, empty or malformed JSON. */
    public static UserTunables fromJson(String json) {
        try {
            return new Gson().fromJson(json, UserTunables.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
