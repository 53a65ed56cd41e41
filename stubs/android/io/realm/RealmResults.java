// Stand-in for Realm (io.realm): the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm, Collection<E> found) {
        super(found);
        this.realm = realm;
    }

    /** Removes every found object from the store. */
    public boolean deleteAllFromRealm() {
        realm.removeAll(this);
        clear();
        return true;
    }

    /** The last object found. */
    public E last() {
        return get(size() - 1);
    }
}
