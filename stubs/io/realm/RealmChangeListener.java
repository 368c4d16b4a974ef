// Stand-in for Realm Java's RealmChangeListener (io.realm), called by Realm.java on each commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
