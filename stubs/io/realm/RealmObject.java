// Stand-in for Realm Java's RealmObject (io.realm): a row of the in-memory store in Realm.java.
package io.realm;

public abstract class RealmObject {
    Realm realm;

    /**
     * Needs no open transaction, unlike Realm, which throws outside one.
     */
    public void deleteFromRealm() {
        realm.rows.remove(this);
    }
}
