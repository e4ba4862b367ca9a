package app.geo;

import java.util.LinkedList;

/**
 * Wraps a LinkedList; clear and size delegate to it.
 */
public class BoundedList<T> {
    private int capacity = 50;
    private LinkedList<T> items = new LinkedList();

    public void clear() {
        this.items.clear();
    }

    public int size() {
        return this.items.size();
    }

    /** Adds at the end; past the capacity the oldest item goes. */
    public void add(T item) {
        items.add(item);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /** The items, oldest first, as a new list. */
    public java.util.List<T> getItems() {
        return new java.util.ArrayList<>(items);
    }
}
