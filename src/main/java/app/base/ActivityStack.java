/*
 * Holds activities in a single static list behind a lazily created singleton. push appends an
 * activity, top returns the most recently pushed one or null when the list is empty, and remove
 * drops an entry. The three list methods are synchronized on the instance.
 */
package app.base;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance;
    private static List<Activity> activities = new LinkedList<>();

    public static ActivityStack getInstance() {
        // The null check is repeated inside the class lock, so two threads that race on first
        // access still end up with one instance.
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null)
                    instance = new ActivityStack();
            }
        }
        return instance;
    }

    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    public synchronized Activity top() {
        if (size() > 0) {
            return activities.get(size() - 1);
        }
        return null;
    }

    public synchronized void remove(Activity activity) {
        // List.remove removes only the first matching entry, so an activity pushed twice needs two
        // calls to remove.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public int size(){
        return activities.size();
    }
}
