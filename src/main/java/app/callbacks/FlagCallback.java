/*
 * Three separate no-argument events plus one boolean flag change, for a listener.
 */
package app.callbacks;

public interface FlagCallback {
    void onFirst();
    void onSecond();
    void onThird();
    void onFlag(boolean flag);
}
