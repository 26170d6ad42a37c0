// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import java.util.ArrayList;

/** A plain list used for list fields of models; where()/sort() query its current elements. */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(this));
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field).findAll();
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return where().sort(field, sort).findAll();
    }

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return where().sort(field1, sort1, field2, sort2).findAll();
    }
}
