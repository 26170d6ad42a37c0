// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the in-memory store. There is one instance; the "in a transaction" state is per
 * thread. Writes are also accepted outside a transaction, and cancelling does not roll back.
 */
public final class Realm {
    private static final Realm INSTANCE = new Realm();
    private static final ThreadLocal<Boolean> IN_TRANSACTION = ThreadLocal.withInitial(() -> false);

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(() -> Store.snapshot(type));
    }

    // ---- transactions ----

    public boolean isInTransaction() {
        return IN_TRANSACTION.get();
    }

    public void beginTransaction() {
        if (isInTransaction()) throw new IllegalStateException("Already in a write transaction");
        IN_TRANSACTION.set(true);
    }

    public void commitTransaction() {
        endTransaction();
    }

    /** Ends the transaction; changes already made stay in the store (no rollback). */
    public void cancelTransaction() {
        endTransaction();
    }

    private void endTransaction() {
        if (!isInTransaction()) throw new IllegalStateException("Not in a write transaction");
        IN_TRANSACTION.set(false);
        Store.bump();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable t) {
            if (isInTransaction()) cancelTransaction();
            throw t;
        }
    }

    /**
     * Posts the transaction, then onSuccess or onError, to this thread's Looper (the main Looper when
     * the thread has none). Without an onError the exception is rethrown on that Looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            try {
                executeTransaction(transaction);
            } catch (Throwable t) {
                if (onError == null) throw t;
                onError.onError(t);
                return;
            }
            if (onSuccess != null) onSuccess.onSuccess();
        });
    }

    // ---- writes ----

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return Store.save(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(Store.save(object));
        return stored;
    }

    public void insert(RealmModel object) {
        Store.save(object);
    }

    public void insertOrUpdate(RealmModel object) {
        Store.save(object);
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> type, JSONArray json) {
        Store.importJson(type, json);
    }

    /** Empties the whole store. */
    public void deleteAll() {
        Store.clear();
    }
}
