// Stand-in for Realm (io.realm): filters the stored objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final List<E> candidates;

    RealmQuery(Realm realm, List<E> candidates) {
        this.realm = realm;
        // Copies the matches when the query is built, so found results do not follow later store
        // changes, unlike Realm's results, which stay live.
        this.candidates = new ArrayList<E>(candidates);
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        List<E> kept = new ArrayList<E>();
        for (E e : candidates) {
            Object v = Realm.fieldValue(e, fieldName);
            if (v == null ? value == null : v.equals(value)) {
                kept.add(e);
            }
        }
        candidates.retainAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, candidates);
    }

    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public RealmResults<E> findAllSorted(final String fieldName, final Sort sort) {
        List<E> sorted = new ArrayList<E>(candidates);
        Collections.sort(sorted, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E a, E b) {
                Comparable x = (Comparable) Realm.fieldValue(a, fieldName);
                Comparable y = (Comparable) Realm.fieldValue(b, fieldName);
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sort == Sort.DESCENDING ? -c : c;
            }
        });
        return new RealmResults<E>(realm, sorted);
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type.getName());
    }
}
