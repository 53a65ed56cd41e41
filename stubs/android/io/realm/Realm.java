// Stand-in for Realm (io.realm): an in-memory object store per configuration, with the calls the
// app makes (transactions that a cancel puts back, createObject, copyToRealmOrUpdate, insert, where, delete).
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<String, Map<Class<?>, List<Object>>>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<Object>> store;
    private Map<Class<?>, List<Object>> snapshot;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Does nothing here, whereas Realm.init loads Realm's native library.
     */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        Map<Class<?>, List<Object>> store = STORES.get(defaultConfiguration.name);
        if (store == null) {
            store = new HashMap<Class<?>, List<Object>>();
            STORES.put(defaultConfiguration.name, store);
        }
        return new Realm(store);
    }

    public void beginTransaction() {
        synchronized (store) {
            snapshot = new HashMap<Class<?>, List<Object>>();
            for (Map.Entry<Class<?>, List<Object>> entry : store.entrySet()) {
                snapshot.put(entry.getKey(), new ArrayList<Object>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        snapshot = null;
    }

    public boolean isInTransaction() {
        return snapshot != null;
    }

    /** Puts back every object list as it stood at beginTransaction. */
    public void cancelTransaction() {
        // Only which objects each list holds is put back; fields changed on stored objects keep
        // their new values, whereas a Realm cancel undoes those changes too.
        synchronized (store) {
            for (Map.Entry<Class<?>, List<Object>> entry : store.entrySet()) {
                List<Object> before = snapshot.get(entry.getKey());
                entry.getValue().clear();
                if (before != null) {
                    entry.getValue().addAll(before);
                }
            }
            snapshot = null;
        }
    }

    public void close() {
    }

    /**
     * No transaction wraps the block, so nothing is committed and a throw rolls nothing back,
     * unlike Realm's executeTransaction.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * No write-transaction check here; Realm throws IllegalStateException when this is called
     * outside one.
     */
    public <E extends RealmModel> E createObject(Class<E> type) {
        try {
            E object = type.newInstance();
            objects(type).add(object);
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    public void insert(RealmModel object) {
        synchronized (store) {
            objects(object.getClass()).add(object);
        }
    }

    /** Replaces a stored object with the same primary key, or adds the object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Stores and returns the argument itself, not a managed copy, and a class without a
        // primary key is simply added, where Realm throws IllegalArgumentException.
        synchronized (store) {
            List<Object> list = objects(object.getClass());
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object id = fieldValue(object, key.getName());
                for (int i = 0; i < list.size(); i++) {
                    Object old = fieldValue(list.get(i), key.getName());
                    if (id == null ? old == null : id.equals(old)) {
                        list.set(i, object);
                        return object;
                    }
                }
            }
            list.add(object);
            return object;
        }
    }

    public void delete(Class<? extends RealmModel> type) {
        synchronized (store) {
            objects(type).clear();
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        synchronized (store) {
            return new RealmQuery<E>(this, (List<E>) (List<?>) objects(type));
        }
    }

    void removeAll(List<?> objects) {
        synchronized (store) {
            for (List<Object> list : store.values()) {
                for (Object o : objects) {
                    list.remove(o);
                }
            }
        }
    }

    private List<Object> objects(Class<?> type) {
        List<Object> list = store.get(type);
        if (list == null) {
            list = new ArrayList<Object>();
            store.put(type, list);
        }
        return list;
    }

    private static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    static Object fieldValue(Object object, String name) {
        try {
            return RealmQuery.field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
