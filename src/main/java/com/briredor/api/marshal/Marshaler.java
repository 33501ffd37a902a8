package com.briredor.api.marshal;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Easy marshaling JSON objects to ordinary java objects.
 * <p/>
 * creating a marshaler object: <code> Marshaler marshaler = new Marshaler(YourObject.class);
 * marshaler.addString("json key", "setter methodName"); marshaler.addInt("json key", "setter
 * methodName"); marshaler.addDouble("json key", "setter methodName");
 * marshaler.addStringList("json key", "setter methodName"); ... </code> Then run the marshaler on
 * some json objects and retrieve your java object: <code> YourObject returnedObject =
 * marshaler.marshal(jsonObject); </code> The setters of your object need to be public.
 * The setters should implement: <code> public void methodName(type value) </code> where the type is
 * the corresponding type.
 */
public class Marshaler<T> {
    private static final String TAG = "Marshaler";

    /**
     * Type tags kept in each Entry; marshalImpl dispatches on them and skips any tag it doesn't
     * know.
     */
    private static final int TYPE_STRING = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_BOOLEAN = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_STRING_LIST = 4;
    private static final int TYPE_INT_LIST = 5;

    /**
     * One registered mapping: JSON key, public setter name on the template class, and type tag.
     */
    private class Entry {
        public String key;
        public String setter;
        public int type;

        public Entry(String key, String setter, int type) {
            this.key = key;
            this.setter = setter;
            this.type = type;
        }
    }

    /**
     * A new instance is made on every marshal call, so the class needs an accessible no-arg
     * constructor.
     */
    private Class<T> template;
    /**
     * Entries run in the order they were added, so a key registered twice calls its setters in
     * that order.
     */
    private List<Entry> entries;

    public Marshaler(Class<T> template) {
        this.template = template;
        entries = new ArrayList<Entry>();
    }

    /**
     * Add a "String" key to the marshaler object
     *
     * @param key    The JSON String key
     * @param setter The corresponding setter method
     */
    public void addString(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_STRING));
    }

    /**
     * Add an "Integer" key to the marshaler object
     *
     * @param key    The JSON Integer key
     * @param setter The corresponding setter method
     */
    public void addInt(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_INT));
    }

    /**
     * Add a "Boolean" key to the marshaler object
     *
     * @param key    The JSON Boolean key
     * @param setter The corresponding setter method
     */
    public void addBoolean(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_BOOLEAN));
    }

    /**
     * Add a "Double" key to the marshaler object
     *
     * @param key    The JSON Double key
     * @param setter The corresponding setter method
     */
    public void addDouble(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_DOUBLE));
    }

    /**
     * Add a "List of strings" key to the marshaler object
     *
     * @param key    The JSON "List of strings" key
     * @param setter The corresponding setter method
     */
    public void addStringList(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_STRING_LIST));
    }

    /**
     * Add a "List of Integers" key to the marshaler object
     *
     * @param key    The JSON "List of Integers" key
     * @param setter The corresponding setter method
     */
    public void addIntList(String key, String setter) {
        entries.add(new Entry(key, setter, TYPE_INT_LIST));
    }

    /**
     * marshal a json object to your java object
     *
     * @param json a json object
     * @return The java object
     */
    public T marshal(JSONObject json) throws MarshalException {
        // Any failure, reflection errors and type mismatches alike, is logged to Crashlytics and
        // rethrown with the full JSON text in the message.
        try {
            return marshalImpl(json);
        } catch (Exception e) {
            Crashlytics.logException(e);
            throw new MarshalException("Can't marshal json: " + json.toString(), e);
        }
    }

    /**
     * Builds a fresh instance and applies every entry to it; the first entry that throws aborts
     * the whole object.
     */
    public T marshalImpl(JSONObject json) throws Exception {
        T t = template.newInstance();
        for (Entry e : entries) {
            switch (e.type) {
                case TYPE_STRING:
                    marshalString(json, t, e.key, e.setter);
                    break;
                case TYPE_INT:
                    marshalInt(json, t, e.key, e.setter);
                    break;
                case TYPE_BOOLEAN:
                    marshalBoolean(json, t, e.key, e.setter);
                    break;
                case TYPE_DOUBLE:
                    marshalDouble(json, t, e.key, e.setter);
                    break;
                case TYPE_STRING_LIST:
                    marshalStringList(json, t, e.key, e.setter);
                    break;
                case TYPE_INT_LIST:
                    marshalIntList(json, t, e.key, e.setter);
                    break;
            }
        }
        return t;
    }

    /**
     * A missing key and an explicit JSON null both reach the setter as null, since isNull is true
     * for either.
     */
    private void marshalString(JSONObject json, T t, String key, String setter)
            throws Exception {
        Method method = template.getMethod(setter, new Class[]{String.class});
        if (json.isNull(key)) {
            method.invoke(t, new Object[]{null});
        } else {
            Object val = json.opt(key);
            // Numbers and booleans are not turned into strings; any non-string value fails.
            if (!(val instanceof String)) {
                throw new MarshalException("Key should be a string: " + key + " (" + setter + ") "
                        + val.getClass());
            }
            method.invoke(t, (String) val);
        }
    }

    private void marshalInt(JSONObject json, T t, String key, String setter)
            throws Exception {
        // The setter must take a primitive int, not Integer.
        Method method = template.getMethod(setter, new Class[]{int.class});
        Object val = json.opt(key);
        // A missing key or JSON null leaves the field at its current value and skips the setter.
        if (val == null || val == JSONObject.NULL) {
            return;
        }
        // Long or Double values are rejected; no narrowing is attempted.
        if (!(val instanceof Integer)) {
            throw new MarshalException("Key should be an integer: " + key + "(" + setter + ")");
        }
        method.invoke(t, ((Integer) val).intValue());
    }

    private void marshalDouble(JSONObject json, T t, String key, String setter)
            throws Exception {
        // Unlike the int and boolean cases, this setter must take the boxed Double type.
        Method method = template.getMethod(setter, new Class[]{Double.class});
        // Only a missing key skips the setter here; an explicit JSON null is neither Double nor
        // Integer and goes to the log branch.
        Object val = json.opt(key);
        if (val == null) {
            return;
        }
        if (!(val instanceof Double)) {
            // Integer values are widened, so 5 in JSON reaches the setter as 5.0.
            if (val instanceof Integer) {
                method.invoke(t, ((Integer) val).doubleValue());
            } else {
                // Other types are only logged and leave the field unset; the marshal carries on.
                Log.e(TAG, "Key should be a double: " + key + " (" + setter + ") "
                        + (val == null ? null : (val.getClass() + " value: " + val)));
            }
        } else {
            method.invoke(t, ((Double) val).doubleValue());
        }
    }

    private void marshalBoolean(JSONObject json, T t, String key,
                                String setter) throws Exception {
        // The setter must take a primitive boolean.
        Method method = template.getMethod(setter, new Class[]{boolean.class});
        Object val = json.opt(key);
        // Only a missing key skips the setter; a JSON null is not a Boolean and throws below.
        if (val == null) {
            return;
        }
        // Strings such as "true" are not accepted.
        if (!(val instanceof Boolean)) {
            throw new MarshalException("Key should be a boolean: " + key + "(" + setter + ") "
                    + val);
        }
        method.invoke(t, ((Boolean) val).booleanValue());
    }

    private void marshalStringList(JSONObject json, T t, String key, String setter) throws Exception {
        // The setter must accept java.util.List; the element type is not checked by reflection.
        Method method = template.getMethod(setter, new Class[]{List.class});
        Object val = json.opt(key);
        // A missing key passes null to the setter, whereas the int list case leaves the field
        // untouched.
        if (val == null) {
            method.invoke(t, (List) null);
        } else {
            if (!(val instanceof JSONArray)) {
                throw new MarshalException("Key should be an array: " + key + "(" + setter + ")");
            }
            JSONArray jsonArray = (JSONArray) val;
            List<String> strs = new ArrayList<String>();
            // Every element must be a string; one bad element rejects the list before the setter
            // runs.
            for (int i = 0; i < jsonArray.length(); i++) {
                Object v = jsonArray.get(i);
                if (!(v instanceof String)) {
                    throw new MarshalException(
                            "Array element should be a string: " + key + "(" + setter + ")");
                }
                strs.add((String) v);
            }
            method.invoke(t, strs);
        }
    }

    private void marshalIntList(JSONObject json, T t, String key, String setter) throws Exception {
        // The setter must accept java.util.List.
        Method method = template.getMethod(setter, new Class[]{List.class});
        Object val = json.opt(key);
        // A missing key skips the setter, so the field keeps its prior value.
        if (val == null) {
            return;
        }
        if (!(val instanceof JSONArray)) {
            throw new MarshalException("Key should be an array: " + key + "(" + setter + ")");
        }
        JSONArray jsonArray = (JSONArray) val;
        List<Integer> strs = new ArrayList<Integer>();
        // Every element must be an Integer; one mismatch aborts before the setter runs.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object v = jsonArray.get(i);
            if (!(v instanceof Integer)) {
                throw new MarshalException(
                        "Array element should be a string: " + key + "(" + setter + ")");
            }
            strs.add((Integer) v);
        }
        method.invoke(t, strs);
    }
}
