// Stand-in for Firebase Firestore: a query filtered on every whereEqualTo and cut to its limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final Map<String, Object> filters;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, Map<String, Object> filters, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(filters);
        more.put(field, FirebaseFirestore.normalize(value));
        return new Query(firestore, collectionPath, more, limit);
    }

    /**
     * This stub accepts any limit, including zero or a negative one; Firestore throws
     * IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            // Matches come back in the order documents were added, whereas Firestore orders query
            // results by document id by default.
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath).entrySet()) {
                if (found.size() < limit && matches(document.getValue())) {
                    found.add(new DocumentSnapshot(new DocumentReference(firestore, collectionPath, document.getKey()),
                            new LinkedHashMap<>(document.getValue())));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            if (!data.containsKey(filter.getKey()) || !Objects.equals(data.get(filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }
}
