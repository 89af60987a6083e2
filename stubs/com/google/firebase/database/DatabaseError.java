// Part of the local replacement for the Firebase Realtime Database client (see FirebaseDatabase).
package com.google.firebase.database;

/**
 * No code or message, unlike Firebase's.
 */
public class DatabaseError {
}
