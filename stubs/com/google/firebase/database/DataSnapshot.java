// Part of the local replacement for the Firebase Realtime Database client (see FirebaseDatabase):
// the value at one key of the JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String name) {
        // Unlike Firebase's client, where child accepts a slash-separated path, this stub treats
        // the name as one literal key.
        return new DataSnapshot(name, value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> names = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
        }
        Collections.sort(names);
        List<DataSnapshot> children = new ArrayList<>();
        for (String name : names) {
            children.add(child(name));
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) (Boolean) value;
        }
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (type == String.class) {
            return (T) value;
        }
        try {
            // Another class is filled field by field from the children of the same name.
            T object = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object fieldValue = child(field.getName()).getValue(field.getType());
                if (fieldValue != null) {
                    field.set(object, fieldValue);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // Firebase's client reports a class it cannot map with DatabaseException; this stub
            // throws IllegalArgumentException and fills public fields only.
            throw new IllegalArgumentException("Cannot make " + type.getName() + " from " + key, e);
        }
    }
}
