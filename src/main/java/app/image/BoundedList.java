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
}
