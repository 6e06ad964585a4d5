/*
 * Turns org.json objects into instances of its subclasses by reflection: deserialize creates the
 * object, walks its declared fields, and for each field that carries a JsonSerializableField whose
 * key is present, converts the JSON value according to the annotation's type. Nested objects
 * recurse into deserialize with the field's own class. Arrays go through deserializeArray, which
 * picks one element reader by the annotation's arraytype and, for objects, calls deserialize again
 * per element. Scalar fields fall back to 0 or false when a value can't be read, while string,
 * array and element reads let a JSONException escape.
 */
package com.cytalix.app.components.api;

import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializable {

	/**
	 * Shared value sets for subclasses and callers; nothing in the deserialization code reads
	 * them.
	 */
	public static final String PROFILE_SEX_MALE = "male";
	public static final String PROFILE_SEX_FEMALE = "female";

	public static final String BENCH_GK = "gk";
	public static final String BENCH_FIRST = "first";
	public static final String BENCH_SECOND = "second";
	public static final String BENCH_THIRD = "third";

	public static final String BALANCE_TYPE_PLUS = "+";
	public static final String BALANCE_TYPE_MINUS = "-";

	public static final int LEAGUE_TYPE_PRIVATE = 0;
	public static final int LEAGUE_TYPE_PRIZE = 1;
	public static final int LEAGUE_TYPE_GLOBAL = 2;

	public static final String RANK_MOVEMENT_UP = "up";
	public static final String RANK_MOVEMENT_DOWN = "down";
	public static final String RANK_MOVEMENT_NEUTRAL = "neutral";

	public static final String PERIOD_FULL_TIME = "FullTime";
	public static final String PERIOD_POSTPONED = "Postponed";
	public static final String PERIOD_PRE_MATCH = "PreMatch";
	
	public static final String GOALKEEPER = "Goalkeeper";
	public static final String DEFENDER = "Defender";
	public static final String MIDFIELDER = "Midfielder";
	public static final String FORWARD = "Forward";
	
    /**
     * Needs a no-argument constructor that newInstance can reach. The instance is built before the
     * subclass check, so a non-JSONSerializable class is still constructed and then rejected. Keys
     * absent from the JSON leave the field at whatever its initializer set.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(JSONObject json_object, Class<T> clazz)
            throws NoSuchMethodException, InstantiationException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, JSONException {
        Object instance = clazz.newInstance();

        if (!(instance instanceof JSONSerializable)) {
            throw new JSONException("Ivalid class");
        }

        // getDeclaredFields covers only fields declared on clazz itself, so annotated fields
        // inherited from a superclass are not filled.
        for (Field field : clazz.getDeclaredFields()) {
            JsonSerializableField annotation = field
                    .getAnnotation(JsonSerializableField.class);

            if (annotation != null && json_object.has(annotation.name())) {

                // Subclass fields are private, so access must be opened before set or setInt.
                field.setAccessible(true);

                switch (annotation.type()) {
                    case JSON_OBJECT:
                        // A non-object value such as JSON null leaves the field untouched instead
                        // of throwing.
                        if (json_object.get(annotation.name()) instanceof JSONObject) {
                            field.set(instance, deserialize(
                                    json_object
                                            .getJSONObject(annotation.name()),
                                    field.getType()));
                        }
                        break;
                    case JSON_ARRAY:
                        // A value that is not an array makes getJSONArray throw, which aborts the
                        // whole deserialize call.
                        JSONArray json_array = json_object
                                .getJSONArray(annotation.name());
                        field.set(instance, deserializeArray(json_array,
                                annotation.arraytype(), annotation.arraytypeclass()));
                        break;
                    case INT:
                        // Any read failure, for example text that is not a number, stores 0 rather
                        // than aborting.
                        int int_val = 0;
                        try {
                            int_val = json_object.getInt(annotation.name());
                        } catch (Exception e) {
                        }
                        field.setInt(instance, int_val);
                        break;
                    case LONG:
                        long long_val = 0;
                        try {
                            long_val = json_object.getLong(annotation.name());
                        } catch (Exception e) {}
                        field.setLong(instance, long_val);
                        break;
                    case BOOLEAN:
                        boolean bool_val = false;
                        try{
                            // Only the exact strings "true" or "1" give true; "yes", "0" or a
                            // failed read give false.
                            String val = json_object.getString(annotation.name());
                            bool_val = val.equals("true") || val.equals("1");
                        } catch (Exception e) {}
                        field.setBoolean(instance, bool_val);
                        break;
                    case STRING:
                        // Unlike the numeric cases, this read is not caught, so a failure
                        // propagates; the literal text "null" is turned into an empty string.
                        String str_val = json_object.getString(annotation.name());
                        if ("null".equals(str_val)) str_val = "";
                        field.set(instance, str_val);
                        break;
                    case DOUBLE:
                        double double_val = 0;
                        try {
                            double_val = json_object.getDouble(annotation.name());
                        } catch (Exception e) { }
                        field.setDouble(instance, double_val);
                        break;
                    case HASH_MAP:
                        // A JSON array is stored as null, an object becomes a String-to-String
                        // map, and any other value leaves the field unchanged.
                        Object obj = json_object.get(annotation.name());
                        if (obj instanceof JSONArray) {
                            field.set(instance, null);
                        } else if( obj instanceof JSONObject){
                            JSONObject json_hash = (JSONObject) obj;
                            HashMap<String, String> map = new HashMap<>();
                            // names() is null for an empty object
                            JSONArray names = json_hash.names();
                            for (int i = 0; names != null && i < names.length(); i++) {
                                String key = names.getString(i);
                                // Each value goes through getString, so the map holds text only,
                                // with "null" again mapped to an empty string; for example
                                // {"a":"x","b":"null"} gives a=x and b="".
                                String value = json_hash.getString(key);
                                if ("null".equals(value)) value = "";
                                map.put(key, value);
                            }
                            field.set(instance, map);
                        }
                        break;
                }

            }

        }

        // The cast is unchecked but matches, because instance came from clazz.newInstance.
        return (T) instance;
    }

    /**
     * Dispatches on the element type. clazz is used only for JSON_OBJECT arrays; for scalar arrays
     * T is nominal, and the list actually holds Integer, Long, Boolean, Double or String.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JSONSerializable> List<T> deserializeArray(JSONArray json_array, JsonSerializableField.Type arrayType, Class<T> clazz)
            throws JSONException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        List<?> list = null;
        switch (arrayType) {
            case JSON_OBJECT:
                list = deserializeArrayObject(json_array, clazz);
                break;
            case INT:
                list = deserializeArrayInteger(json_array);
                break;
            case LONG:
                list = deserializeArrayLong(json_array);
                break;
            case BOOLEAN:
                list = deserializeArrayBoolean(json_array);
                break;
            case STRING:
                list = deserializeArrayString(json_array);
                break;
            case DOUBLE:
                list = deserializeArrayDouble(json_array);
                break;
            // Nested arrays and maps are not supported as elements and fail with a JSONException.
            case JSON_ARRAY:
            case HASH_MAP:
            default:
                throw new JSONException("Invalid class format");
        }

        return (List<T>) list;
    }

    private static List<JSONSerializable> deserializeArrayObject(JSONArray json_array, Class<? extends JSONSerializable> clazz) throws JSONException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<JSONSerializable> list = new ArrayList<>();

        // Elements keep their array order; an element that is not an object throws, and no partial
        // list is returned.
        for (int i = 0; i < json_array.length(); i++) {
            JSONObject json_object = json_array.getJSONObject(i);
            list.add(deserialize(json_object, clazz));
        }

        return list;
    }

    private static List<Integer> deserializeArrayInteger(JSONArray json_array) throws JSONException {
        List<Integer> list = new ArrayList<>();

        // Unlike the INT field case, one unreadable element throws and fails the whole array.
        for (int i = 0; i < json_array.length(); i++) {
            list.add(json_array.getInt(i));
        }

        return list;
    }

    private static List<Long> deserializeArrayLong(JSONArray json_array) throws JSONException {
        List<Long> list = new ArrayList<>();

        for (int i = 0; i < json_array.length(); i++) {
            list.add(json_array.getLong(i));
        }

        return list;
    }

    private static List<Boolean> deserializeArrayBoolean(JSONArray json_array) throws JSONException {
        List<Boolean> list = new ArrayList<>();

        // getBoolean follows org.json's own rules, not the "true"/"1" text check used for BOOLEAN
        // fields.
        for (int i = 0; i < json_array.length(); i++) {
            list.add(json_array.getBoolean(i));
        }

        return list;
    }

    private static List<Double> deserializeArrayDouble(JSONArray json_array) throws JSONException {
        List<Double> list = new ArrayList<>();

        for (int i = 0; i < json_array.length(); i++) {
            list.add(json_array.getDouble(i));
        }

        return list;
    }

    private static List<String> deserializeArrayString(JSONArray json_array) throws JSONException {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < json_array.length(); i++) {
            String str_val = json_array.getString(i);
            // Same "null"-to-empty rule as STRING fields, so ["a","null"] becomes [a, ""].
            if ("null".equals(str_val)) str_val = "";
            list.add(str_val);
        }

        return list;
    }
}
