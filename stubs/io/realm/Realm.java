// Stand-in for the Realm database: an in-memory store of model objects, shared by every instance.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stored ("managed") objects are kept per class in insertion order, keyed by their @PrimaryKey
 * field. Queries hand out the stored instances themselves, so changing them inside a transaction
 * changes the store. Linked objects whose class has no primary key live inside their owner only.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The stored objects of each class; also the lock of every read and write. */
    static final Map<Class<?>, Map<Object, RealmObject>> STORE = new HashMap<>();

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private boolean closed;

    /** Starts with an empty store. */
    public static void init(Context context) {
        synchronized (STORE) {
            // Unlike Realm, where init sets up the library and keeps stored data, this clears
            // every stored object.
            STORE.clear();
        }
    }

    public static Realm getDefaultInstance() {
        // Real Realm hands back one reference-counted instance per thread. Here each call makes a
        // new instance, and closing it closes only that instance.
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    /** Runs the transaction while holding the store, so other threads wait for it. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (STORE) {
            // Real Realm cancels the transaction when it throws. Here, changes made before an
            // exception stay in the store.
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /**
     * Stores the object, overwriting the stored one with the same primary key, and likewise every
     * linked object. Returns the stored instance.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Real Realm rejects a class without @PrimaryKey here. This version stores such an object
        // as a new row, or keeps it when that same instance is already stored.
        checkOpen();
        synchronized (STORE) {
            return toStore(object, true, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        List<E> stored = new ArrayList<>();
        synchronized (STORE) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) stored.add(toStore(object, true, done));
        }
        return stored;
    }

    /** Returns a deep copy not tied to the store; its backlink fields stay unset. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Real Realm throws for an object that is not managed. Here, any object is copied.
        checkOpen();
        synchronized (STORE) {
            return detach(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        synchronized (STORE) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) copies.add(detach(object, done));
        }
        return copies;
    }

    /** Removes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        // Real Realm allows this only inside a write transaction. This version does not check.
        checkOpen();
        synchronized (STORE) {
            Map<Object, RealmObject> table = STORE.remove(clazz);
            if (table != null) unlink(table.values());
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    static void deleteObject(RealmObject object) {
        synchronized (STORE) {
            Map<Object, RealmObject> table = STORE.get(object.getClass());
            if (table != null) {
                for (Iterator<RealmObject> it = table.values().iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        unlink(Collections.singleton(object));
                        return;
                    }
                }
            }
            throw new IllegalStateException("Object is not stored, so it cannot be removed");
        }
    }

    /** Drops the removed objects from every stored list and link. */
    private static void unlink(Collection<RealmObject> removed) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(removed);
        for (Map<Object, RealmObject> table : STORE.values()) {
            for (RealmObject object : table.values()) {
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::contains);
                    else if (gone.contains(value)) set(field, object, null);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E toStore(E object, boolean row, Map<Object, Object> done) {
        if (object == null) return null;
        if (done.containsKey(object)) return (E) done.get(object);
        Field key = primaryKey(object.getClass());
        E target = null;
        if (key != null || row) {
            Map<Object, RealmObject> table = STORE.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>());
            if (key != null) {
                target = (E) table.get(get(key, object));
                if (target == null) table.put(get(key, object), target = newInstance(object));
            } else {
                for (RealmObject stored : table.values()) if (stored == object) target = object;
                if (target == null) table.put(new Object(), target = newInstance(object));
            }
        } else {
            // Real Realm stores a linked object without a primary key as a row of its own class.
            // Here it is only copied into its owner and is not found by where().
            target = newInstance(object);
        }
        done.put(object, target);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = toStore((RealmObject) value, false, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value)
                    list.add(item instanceof RealmObject ? toStore((RealmObject) item, false, done) : item);
                value = list;
            }
            set(field, target, value);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E detach(E object, Map<Object, Object> done) {
        if (object == null) return null;
        if (done.containsKey(object)) return (E) done.get(object);
        E copy = newInstance(object);
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = detach((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value)
                    list.add(item instanceof RealmObject ? detach((RealmObject) item, done) : item);
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    /**
     * Fills each @LinkingObjects field of the stored objects with the stored objects of the other
     * class whose named field holds them (matched by primary key).
     */
    static void linkBack(List<? extends RealmObject> objects, Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field backlink : c.getDeclaredFields()) {
                LinkingObjects annotation = backlink.getAnnotation(LinkingObjects.class);
                if (annotation == null) continue;
                backlink.setAccessible(true);
                Class<?> source = (Class<?>) ((ParameterizedType) backlink.getGenericType()).getActualTypeArguments()[0];
                Field link = field(source, annotation.value());
                Map<Object, List<RealmObject>> linking = new HashMap<>();
                Map<Object, RealmObject> table = STORE.get(source);
                if (table != null) {
                    for (RealmObject from : table.values()) {
                        Object value = get(link, from);
                        Iterable<?> targets = value instanceof Iterable ? (Iterable<?>) value : Collections.singleton(value);
                        for (Object target : targets)
                            if (target != null) linking.computeIfAbsent(rowKey(target), k -> new ArrayList<>()).add(from);
                    }
                }
                for (RealmObject object : objects) {
                    List<RealmObject> from = linking.get(rowKey(object));
                    set(backlink, object, new RealmResults<>(from != null ? from : new ArrayList<>()));
                }
            }
        }
    }

    private static Object rowKey(Object object) {
        Field key = primaryKey(object.getClass());
        return key != null ? get(key, object) : object;
    }

    /** Stored fields: not static, transient, @Ignore or @LinkingObjects. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, k -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = k; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class) || field.isAnnotationPresent(LinkingObjects.class))
                        continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name + " in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(object.getClass().getName() + " needs a no-argument constructor", e);
        }
    }
}
