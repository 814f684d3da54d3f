// Stand-in for SmartFox's SFSObject (outside code, not served): a typed key/value map. On the wire (see
// sfs2x.client.SmartFox) it is a JSON object of [type, value] pairs: "s" text, "i" int, "b" bool, "a" base64 bytes.
package com.smartfoxserver.v2.entities.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SFSObject {

    private static final Gson GSON = new Gson();

    private final Map<String, Object> data = new HashMap<>();

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        data.put(key, value);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) data.get(key);
    }

    /**
     * Unlike SmartFox's SFSObject, whose toJson gives a String, this gives a Gson tree; any value
     * that is not an Integer, Boolean or byte[] is tagged "s".
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            JsonArray pair = new JsonArray();
            pair.add(new JsonPrimitive(value instanceof Integer ? "i" : value instanceof Boolean ? "b"
                    : value instanceof byte[] ? "a" : "s"));
            pair.add(GSON.toJsonTree(value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value));
            json.add(entry.getKey(), pair);
        }
        return json;
    }

    public static SFSObject fromJson(JsonObject json) {
        SFSObject object = new SFSObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String type = entry.getValue().getAsJsonArray().get(0).getAsString();
            JsonElement value = entry.getValue().getAsJsonArray().get(1);
            // A JSON null comes back as null whatever its tag.
            object.data.put(entry.getKey(), value.isJsonNull() ? null
                    : type.equals("i") ? (Object) value.getAsInt()
                    : type.equals("b") ? (Object) value.getAsBoolean()
                    : type.equals("a") ? Base64.getDecoder().decode(value.getAsString())
                    : value.getAsString());
        }
        return object;
    }
}
