/*
 * Reports, as one boolean, whether a view was expanded or collapsed.
 */
package app.callbacks;

public interface ExpandCallback {
    void onExpand(boolean expanded);
}
