// Part of the local replacement for the Firebase Realtime Database client (see FirebaseDatabase):
// a path in the tree whose value listeners get its current value on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final Object value; // null when offline or when the path holds nothing
    private final String key;
    private final boolean online;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(Object value, String key, boolean online) {
        this.value = value;
        this.key = key;
        this.online = online;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(new DataSnapshot(key, value).child(name).value, name, online);
    }

    /**
     * Returns nothing; Firebase returns the listener it was given.
     */
    public void addValueEventListener(final ValueEventListener listener) {
        if (!online) {
            return;
        }
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(new DataSnapshot(key, value));
                }
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
