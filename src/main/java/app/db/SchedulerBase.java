/*
 * Holds the RxJava 1 scheduler for both Rx DAO wrappers; the no-argument constructor leaves it
 * null.
 */
package app.db;

import rx.Scheduler;

class SchedulerBase {
    protected final Scheduler scheduler;

    SchedulerBase() {
        scheduler = null;
    }

    SchedulerBase(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
