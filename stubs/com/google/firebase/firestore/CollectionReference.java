// Stand-in for Firebase Firestore: a collection, the query over all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.emptyMap(), Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, documentPath);
    }

    /**
     * Unlike Firestore, which writes asynchronously, this stub writes in memory and returns an
     * already completed task.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference;
        synchronized (firestore) {
            reference = document(firestore.newId());
            reference.write(data, false);
        }
        return Tasks.forResult(reference);
    }
}
