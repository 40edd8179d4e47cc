// Stand-in for the Realm database: the stored objects a query or a backlink found, in order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot: deleting its objects from the store does not change the list.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override public E get(int index) {
        return items.get(index);
    }

    @Override public int size() {
        return items.size();
    }
}
