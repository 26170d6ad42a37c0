// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
