/*
 * Turns list JSON into ContactList, GroupList or GroupMemberList objects and back, and packs
 * webservice requests, all through one Gson built in the constructor. parseListResponse and
 * parseListFile both hand a JSON object to toList. toList counts the object entries, builds a list
 * of that size, and copies version, name and department list. It then reads each entry after
 * named() has rewritten its text enum fields to numbers. Reply failures go to the shared
 * ErrorListener; the file methods signal trouble only by returning null.
 */
package com.milalia.eptt.jcommon.lists;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DepartmentList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.MessageTemplate;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.FailureDeserializer;
import com.milalia.eptt.jcommon.RealJsonParser;

/**
 * Packs and parses the contact, group and group member lists (list type 0, 1 and 3), both as the
 * list service answers them, {"success":{"version":..,"entries":[..]}} or {"failure":{..}}, and
 * as the list cache stores them on disk (the list object alone). Group type, initiate type,
 * cleanup condition and network type may come as their names or as numbers. Also packs the
 * webservice requests.
 */
public class ListParser {
    private static final String TAG = "LIP";

    private final Gson gson;
    private final RealJsonParser.ErrorListener errorListener;

    /**
     * Builds the single Gson used for packing and parsing, so failures and template variables
     * nested in list data are read by the same adapters.
     */
    public ListParser(RealJsonParser.ErrorListener errorListener) {
        this.errorListener = errorListener;
        // Any type number other than the five listed is read as a StringVariable.
        JsonDeserializer<MessageTemplate.Variable> variables = (json, type, context) -> {
            // A template variable is read as the subclass its "type" number names.
            switch (json.getAsJsonObject().get("type").getAsInt()) {
                case MessageTemplate.Variable.TYPE_INT:
                    return context.deserialize(json, MessageTemplate.IntegerVariable.class);
                case MessageTemplate.Variable.TYPE_DECIMAL:
                    return context.deserialize(json, MessageTemplate.DecimalVariable.class);
                case MessageTemplate.Variable.TYPE_ENUM:
                    return context.deserialize(json, MessageTemplate.EnumerationVariable.class);
                case MessageTemplate.Variable.TYPE_DATE:
                    return context.deserialize(json, MessageTemplate.DateVariable.class);
                case MessageTemplate.Variable.TYPE_TIME:
                    return context.deserialize(json, MessageTemplate.TimeVariable.class);
                default:
                    return context.deserialize(json, MessageTemplate.StringVariable.class);
            }
        };
        gson = new GsonBuilder()
                .registerTypeAdapter(WebserviceFailureResponse.Failure.class, new FailureDeserializer())
                .registerTypeAdapter(MessageTemplate.Variable.class, variables)
                .create();
    }

    /**
     * Packs with the same Gson as the lists, giving the JSON body of a signed transaction.
     */
    public String packWebserviceRequest(WebserviceRequest request) {
        return gson.toJson(request);
    }

    /**
     * The list as one JSON object: its type, version, name, entries and departments (member lists
     * also their group id). Returns null when it cannot be packed.
     */
    public String packListFile(List list) {
        // Any exception while serializing yields null, so callers must check before storing the
        // text.
        try {
            return gson.toJson(list);
        } catch (Exception e) {
            Debugger.e(TAG, "Exception packing list: " + e);
            return null;
        }
    }

    /**
     * Reads a list written by packListFile. Returns null when the text is not such a list.
     */
    public List parseListFile(String data, int listType) {
        try {
            // Text that is not a JSON object throws in getAsJsonObject and, like an unknown list
            // type, ends as null.
            return toList(JsonParser.parseString(data).getAsJsonObject(), listType);
        } catch (Exception e) {
            Debugger.e(TAG, "Exception parsing list file: " + e);
            return null;
        }
    }

    /**
     * Returns the list of a success reply. Otherwise null, with the reply's failure (or
     * Failure(32767) when there is none to read) handed to the shared listener.
     */
    public List parseListResponse(String response, int listType) {
        // Declared outside the try so the failure lookup below can reuse the parsed root; it stays
        // null when the text does not parse into an object.
        JsonObject root = null;
        try {
            root = JsonParser.parseString(response).getAsJsonObject();
            JsonElement success = root.get("success");
            // A success member that is not an object, or one toList rejects, falls through to the
            // failure path below.
            if (success != null && success.isJsonObject()) {
                List list = toList(success.getAsJsonObject(), listType);
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "Exception parsing list response: " + e);
        }

        WebserviceFailureResponse.Failure fail = null;
        try {
            JsonElement failure = root != null ? root.get("failure") : null;
            if (failure != null && failure.isJsonObject()) {
                fail = gson.fromJson(failure, WebserviceFailureResponse.Failure.class);
            }
        } catch (Exception e) {
            Debugger.e(TAG, "Exception parsing list failure: " + e);
        }
        // Every path that does not return a list reports exactly one failure; with no readable
        // failure member, e.g. unparseable text, the code is 32767.
        errorListener.setFailure(fail != null ? fail : new WebserviceFailureResponse.Failure(32767));
        return null;
    }

    private List toList(JsonObject json, int listType) {
        // Missing or non-array entries count as empty, giving a list of size zero rather than
        // null.
        JsonArray items = json.has("entries") && json.get("entries").isJsonArray() ? json.getAsJsonArray("entries") : new JsonArray();
        // Counts only object items because the list constructors take a fixed size; the fill loop
        // skips the same items, so entries [{..}, 5, {..}] give count 2 and fill slots 0 and 1.
        int count = 0;
        for (JsonElement item : items) {
            if (item != null && item.isJsonObject()) {
                count++;
            }
        }

        // Every slot is filled: GroupList.sort() reads each one.
        List list;
        Class<? extends List.Entry> entryClass;
        switch (listType) {
            case 0:
                list = new ContactList(count);
                entryClass = ContactList.Entry.class;
                break;
            case 1:
                list = new GroupList(count);
                entryClass = GroupList.Entry.class;
                break;
            case 3:
                GroupMemberList members = new GroupMemberList(count);
                // A member list keeps its group's id from "id", 0 when absent.
                members.id = json.has("id") ? json.get("id").getAsInt() : 0;
                list = members;
                entryClass = GroupMemberList.Entry.class;
                break;
            default:
                Debugger.e(TAG, "Unknown list type " + listType);
                return null;
        }

        // Without "version" the list keeps whatever version its constructor left.
        if (json.has("version")) {
            list.version = json.get("version").getAsInt();
        }
        if (json.has("name") && json.get("name").isJsonPrimitive()) {
            list.name = json.get("name").getAsString();
        }
        // The department list is assigned on every branch below, null when missing or not an
        // object.
        DepartmentList departments = json.has("departmentList") && json.get("departmentList").isJsonObject()
                ? gson.fromJson(json.get("departmentList"), DepartmentList.class) : null;
        if (list instanceof ContactList) {
            ((ContactList) list).departmentList = departments;
        } else if (list instanceof GroupList) {
            ((GroupList) list).departmentList = departments;
        } else {
            ((GroupMemberList) list).departmentList = departments;
        }

        int index = 0;
        for (JsonElement item : items) {
            if (item == null || !item.isJsonObject()) {
                continue;
            }
            // Rewrites are made on a copy so the parsed input tree is left unchanged.
            JsonObject entry = item.getAsJsonObject().deepCopy();
            // Group type, initiate type and cleanup condition exist only on group entries; network
            // type is rewritten on contact and group entries but not on members.
            if (listType == 1) {
                named(entry, "groupType");
                named(entry, "initiateType");
                named(entry, "cleanupCallCondition");
            }
            if (listType != 3) {
                named(entry, "networkType");
            }
            // index stays below count because both loops accept exactly the same items.
            list.entries[index++] = gson.fromJson(entry, entryClass);
        }
        return list;
    }

    /**
     * Replaces a field given by name with its number.
     */
    private static void named(JsonObject entry, String field) {
        JsonElement value = entry.get(field);
        // Numbers, nulls and non-string values are left as they are for Gson to read directly.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            return;
        }
        String name = value.getAsString();
        int number;
        switch (field) {
            case "groupType":
                number = GroupList.GroupType.parseString(name);
                break;
            case "initiateType":
                number = GroupList.InitiateType.parseString(name);
                break;
            case "cleanupCallCondition":
                number = GroupList.CleanupCallCondition.parseString(name);
                break;
            // Every field other than the three group ones is read as a network type; toList calls
            // it only with networkType here.
            default:
                number = List.NetworkType.parseString(name);
                break;
        }
        // addProperty replaces the string member with the number parseString returned.
        entry.addProperty(field, number);
    }
}
