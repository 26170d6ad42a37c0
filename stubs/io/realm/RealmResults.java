// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Live, read-only query results: re-evaluated on access when the store's version has changed
 * since the last evaluation. Iterators walk a snapshot, so deleting while iterating is safe.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows = List.of();
    private long evaluatedAt = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        long version = Store.version();
        if (version != evaluatedAt) {
            rows = query.evaluate();
            evaluatedAt = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public void deleteAllFromRealm() {
        for (E e : new ArrayList<>(rows())) Store.remove((RealmModel) e);
    }

    public void setBoolean(String field, boolean value) {
        for (E e : rows()) ModelFields.write(e, field, value);
        Store.bump();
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
