// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

/** Marker for classes that can be kept in the store. */
public interface RealmModel {
}
