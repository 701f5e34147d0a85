package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;

import app.core.DebugLog;

/**
 * The configuration's JSON mapping: one member per Configuration field, under the field's name,
 * nested objects for the nested settings. A configuration server answers either such an object
 * or {"failure": {"code": n, "details": ...}}. The stored config.enc and provision.enc hold the
 * same mapping.
 */
public class RealConfigurationParser {
    private final RealJsonParser.ErrorListener errorListener;
    private final Gson gson = new Gson();

    public RealConfigurationParser(RealJsonParser.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Fills cfg from a server answer. Returns the server's failure, a failure with code 32767
     * for an answer that is no JSON object, or null when cfg was filled.
     */
    public WebserviceFailureResponse.Failure parseConfigurationFile(final Configuration cfg, String response) {
        WebserviceFailureResponse.Failure failure = null;
        try {
            JsonElement root = JsonParser.parseString(response);
            if (!root.isJsonObject()) {
                failure = new WebserviceFailureResponse.Failure(32767);
            } else {
                JsonObject obj = root.getAsJsonObject();
                JsonElement fail = obj.get("failure");
                if (fail != null && !fail.isJsonNull()) {
                    failure = (WebserviceFailureResponse.Failure) new FailureDeserializer().deserialize(fail, WebserviceFailureResponse.Failure.class, null);
                    if (failure == null) {
                        failure = new WebserviceFailureResponse.Failure(32767);
                    }
                } else {
                    new GsonBuilder()
                            .registerTypeAdapter(Configuration.class, (InstanceCreator<Configuration>) type -> cfg)
                            .create()
                            .fromJson(obj, Configuration.class);
                }
            }
        } catch (Exception e) {
            DebugLog.debug0(2, "CP: Fail parse configuration: " + e);
            failure = new WebserviceFailureResponse.Failure(32767);
        }
        if (failure != null) {
            errorListener.setFailure(failure);
        }
        return failure;
    }

    /**
     * Reads a stored configuration; null when it is not one.
     */
    public Configuration parseConfigurationFile(String json) {
        Configuration cfg = new Configuration();
        return parseConfigurationFile(cfg, json) == null ? cfg : null;
    }

    public Configuration.ProvisionInfo parseProvisionConfigFile(String json) {
        try {
            Configuration.ProvisionInfo info = gson.fromJson(json, Configuration.ProvisionInfo.class);
            return info != null && info.configUrl != null ? info : null;
        } catch (Exception e) {
            DebugLog.debug0(2, "CP: Fail parse provision info: " + e);
            return null;
        }
    }

    public String asJsonString(Configuration cfg) {
        return gson.toJson(cfg);
    }

    public String asJsonString(Configuration.ProvisionInfo info) {
        return gson.toJson(info);
    }
}
