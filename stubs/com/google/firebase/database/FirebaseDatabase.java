// Local replacement for the Firebase Realtime Database client (no registry serves it and its server
// can't be had here): the database is the JSON tree in the file that the system property
// "firebase.database.file" names, read when the database is first used. With no setting or no
// readable file the database is offline and never calls a listener.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private final JSONObject root;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    /**
     * Each call rereads the file; Firebase returns one shared instance.
     */
    public static FirebaseDatabase getInstance() {
        String file = System.getProperty(FILE_PROPERTY);
        try {
            return new FirebaseDatabase(file == null ? null
                    : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return new FirebaseDatabase(null);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root, null, root != null);
    }
}
