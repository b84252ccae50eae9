// Stand-in for Firebase Firestore: one document of a collection, read and written in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> data = firestore.documents(collectionPath).get(id);
            return Tasks.forResult(new DocumentSnapshot(this, data == null ? null : new LinkedHashMap<>(data)));
        }
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            // A missing document fails with IllegalStateException here, whereas Firestore fails an
            // update with a FirebaseFirestoreException of code NOT_FOUND.
            if (!firestore.documents(collectionPath).containsKey(id)) {
                return Tasks.forException(new IllegalStateException("No document to update: " + collectionPath + "/" + id));
            }
            write(data, true);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (firestore) {
            write(data, options.merge);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(collectionPath).remove(id);
        }
        return Tasks.forResult(null);
    }

    /** Writes the fields, over the stored ones when merging, else in place of them; callers lock on firestore. */
    void write(Map<String, Object> data, boolean merge) {
        Map<String, Map<String, Object>> documents = firestore.documents(collectionPath);
        // Without merge the stored fields are replaced outright. Only Integer values are
        // converted, whereas Firestore also converts other types, such as Date.
        Map<String, Object> stored = merge && documents.containsKey(id) ? documents.get(id) : new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            stored.put(field.getKey(), FirebaseFirestore.normalize(field.getValue()));
        }
        documents.put(id, stored);
    }
}
