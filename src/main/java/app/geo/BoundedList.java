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
}
