/*
 * Holds one Realm opened from the default configuration and runs the saved-item queries on it.
 * Each call to with() builds a new controller and replaces the shared one. getInstance returns
 * null until with() has run at least once.
 */
package com.dorvanex.rapidsave.quick_realm;

import android.content.Context;

import com.dorvanex.rapidsave.model.ItemSave;

import io.realm.Realm;
import io.realm.RealmResults;

public class RealmController {
    private static RealmController instance;
    private final Realm realm;

    private RealmController() {
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with(Context context) {
        instance = new RealmController();
        return instance;
    }

    public static RealmController getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    public RealmResults<ItemSave> getAllItemSave() {
        return realm.where(ItemSave.class).findAll();
    }

    public void clearAll() {
        // Deletes every ItemSave in one write transaction, so live results from getAllItemSave
        // become empty together.
        realm.beginTransaction();
        realm.delete(ItemSave.class);
        realm.commitTransaction();
    }
}
