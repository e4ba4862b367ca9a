package app.image;

import java.util.LinkedList;

/**
 * Wraps a LinkedList; clear and size delegate straight to it.
 */
public class BoundedList<T> {
    private int capacity = 50;
    private LinkedList<T> items = new LinkedList<>();

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    /** Appends item; past the capacity the oldest item is dropped. */
    public void add(T item) {
        items.add(item);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /** A copy of the items, oldest first. */
    public java.util.List<T> toList() {
        return new java.util.ArrayList<>(items);
    }
}
