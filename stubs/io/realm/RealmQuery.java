// Stand-in for the Realm database: a query over the stored objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND unless or() stands between them; beginGroup/endGroup nest them.
 * Each group is a list of OR-alternatives, each a list of conditions that must all hold.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).compareTo(value) <= 0);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v != null && (casing == Case.SENSITIVE ? v.toString().contains(value)
                : v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) throw new IllegalStateException("endGroup without beginGroup");
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    /** Nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> comparator = (a, b) -> {
            Object x = Realm.get(field, a);
            Object y = Realm.get(field, b);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return ((Comparable<Object>) x).compareTo(y);
        };
        order = sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup without endGroup");
        synchronized (Realm.STORE) {
            List<E> found = new ArrayList<>();
            Map<Object, RealmObject> table = Realm.STORE.get(clazz);
            if (table != null) {
                for (RealmObject object : table.values()) if (matches(groups.peek(), object)) found.add(clazz.cast(object));
            }
            if (order != null) found.sort(order);
            Realm.linkBack(found, clazz);
            // Real Realm's findAll gives live results that follow later writes to the store; this
            // stub returns a fixed copy taken under the store lock, so objects added, changed or
            // deleted afterwards do not change the list.
            return new RealmResults<>(found);
        }
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        return add(o -> test.test(Realm.get(field, o)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> alternative : group) {
            boolean all = true;
            for (Predicate<Object> condition : alternative) all = all && condition.test(object);
            if (all) return true;
        }
        return false;
    }
}
