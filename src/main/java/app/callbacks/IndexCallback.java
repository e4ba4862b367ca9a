/*
 * Reports a newly chosen integer index through a single callback.
 */
package app.callbacks;

public interface IndexCallback {
    void onIndexChanged(int index);
}
