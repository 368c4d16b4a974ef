// Stand-in for Realm Java's Realm (io.realm), which runs only on a device: a small in-memory
// object store that keeps, deletes and lists rows and calls its change listeners on each commit.
// Only the members that the app calls are here.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static Realm defaultInstance;
    final List<RealmObject> rows = new ArrayList<>();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();

    /** Opens an empty store for this process. */
    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    /**
     * Gives null before init, unlike Realm, which throws IllegalStateException.
     */
    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (RealmChangeListener<Realm> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    /**
     * Keeps the object itself, even outside a transaction; Realm throws there and returns a
     * managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        object.realm = this;
        rows.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        rows.removeIf(clazz::isInstance);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** The store stays for the process, as Realm's file stays on disk; there is nothing to release. */
    public void close() {
    }
}
