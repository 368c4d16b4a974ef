// Stand-in for Realm Java's RealmResults (io.realm): a live view of the store's rows of one class,
// read anew on each call, so it shows later writes as the real results do.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private List<E> rows() {
        List<E> list = new ArrayList<>();
        for (RealmObject row : realm.rows) {
            if (clazz.isInstance(row)) {
                list.add(clazz.cast(row));
            }
        }
        return list;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }
}
