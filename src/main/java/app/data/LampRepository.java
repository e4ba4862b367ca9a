/*
 * Holds one int and tells each registered AvoidanceConsumer when setValue changes it. getValue,
 * getState, getMode and getLevel all read the same field, and the observer, register and consumer
 * methods are aliases of addListener and removeListener. Listeners sit in a copy-on-write list, so
 * a callback may add or remove listeners during a notification without breaking the loop; that
 * loop still walks the list as it was when it began.
 */
package app.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An int value that tells its listeners when it changes.
 */
public class LampRepository {
    public interface AvoidanceConsumer {
        void onChange(int value);
    }

    private final CopyOnWriteArrayList<AvoidanceConsumer> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a value stored by setValue on one thread is what the getters read on another.
     */
    private volatile int value;

    public LampRepository(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getState() {
        return value;
    }

    public void setValue(int value) {
        // An equal value returns before anything is notified: setting 3 when the value is already
        // 3 calls no listener.
        if (this.value == value) {
            return;
        }
        this.value = value;
        // Listeners run on the caller's thread after the new value is stored, so a getter called
        // inside onChange already returns it.
        for (AvoidanceConsumer l : listeners) {
            l.onChange(value);
        }
    }

    public void addListener(AvoidanceConsumer listener) {
        // A listener already in the list is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AvoidanceConsumer listener) {
        listeners.remove(listener);
    }

    public int getMode() {
        return value;
    }

    public int getLevel() {
        return value;
    }

    public void addObserver(AvoidanceConsumer listener) {
        addListener(listener);
    }

    public void removeObserver(AvoidanceConsumer listener) {
        removeListener(listener);
    }

    public void register(AvoidanceConsumer listener) {
        addListener(listener);
    }

    public void unregister(AvoidanceConsumer listener) {
        removeListener(listener);
    }

    public void addConsumer(AvoidanceConsumer listener) {
        addListener(listener);
    }

    public void removeConsumer(AvoidanceConsumer listener) {
        removeListener(listener);
    }
}
