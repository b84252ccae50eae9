// Stand-in for Firebase Firestore, which no registry here serves: one in-memory database for the whole process.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The documents of one collection, by id, in the order they were added; callers lock on this instance. */
    Map<String, Map<String, Object>> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, path -> new LinkedHashMap<>());
    }

    String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** Stores whole numbers as Long, as Firestore does (the app writes ints and reads them with getLong). */
    static Object normalize(Object value) {
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
