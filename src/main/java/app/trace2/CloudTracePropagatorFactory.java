/*
 * Each create call returns a new CloudTracePropagator, typed as cc.a_2.
 */
package app.trace2;

public class CloudTracePropagatorFactory {
    public static cc.a_2 create() {
        return new CloudTracePropagator();
    }
}
