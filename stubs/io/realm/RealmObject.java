// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

/** Base class of the app's models. */
public abstract class RealmObject implements RealmModel {

    /** Removes this instance from the store (does nothing if it is not stored). */
    public final void deleteFromRealm() {
        Store.remove(this);
    }
}
