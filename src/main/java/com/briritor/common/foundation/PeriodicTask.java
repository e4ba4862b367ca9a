/*
 * Runs a task repeatedly on a scheduler pool shared by all instances and delivers each run to a
 * caller-supplied Handler, optionally stopping after a set number of runs. A Builder checks the
 * timing and count and returns null when they are invalid. The built object starts stopped, so
 * start() must be called before anything runs. Each tick goes through CountingRunnable, which
 * checks the stopped and suspended flags under the instance lock, counts the run, posts the task
 * and calls stop() once the limit is reached. stop() cancels the schedule and posts the done task
 * to its handler.
 */
package com.briritor.common.foundation;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import handler.HandlerPoster;

public final class PeriodicTask {

    /**
     * Static, so at most four ticks from all PeriodicTask instances run at the same moment; a tick
     * itself only counts and hands the task to HandlerPoster.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);

    private ScheduledFuture<?> scheduledTask;

    /**
     * Resetting count gives a restarted task its full maxCount again. Times are seconds converted
     * to whole milliseconds: initialDelay 1.5 and period 0.25 become 1500 ms and 250 ms. Fixed
     * rate measures from the start of each tick, fixed delay from the end of the previous one.
     */
    public synchronized void start()
    {
        if (!stopped) {
            return;
        }
        stopped = false;
        suspended = false;

        this.count = 0;
        if (this.fixedRate) {
            this.scheduledTask = PeriodicTask.scheduler.scheduleAtFixedRate(new CountingRunnable(this.task),
                            (int)(this.initialDelay * 1000.0), (int)(this.period * 1000.0), TimeUnit.MILLISECONDS);
        }
        else {
            this.scheduledTask = PeriodicTask.scheduler.scheduleWithFixedDelay(new CountingRunnable(this.task),
                            (int)(this.initialDelay * 1000.0), (int)(this.period * 1000.0), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A second call returns at once, so doneTask is posted once per start. cancel(true) may
     * interrupt a tick that is running at that moment.
     */
    public synchronized void stop()
    {
        if (stopped) {
            return;
        }
        stopped = true;
        suspended = true;
        if (this.scheduledTask != null && !this.scheduledTask.isCancelled()) {
            this.scheduledTask.cancel(true);
            this.scheduledTask = null;
        }
        HandlerPoster.post(doneHandler, doneTask);
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Both start true so a freshly built task ignores ticks until start(); start() and stop()
     * always set the two together.
     */
    private boolean suspended = true;
    private boolean stopped = true;

    private final Handler handler;
    private final Runnable task;
    private final double period;
    private final boolean fixedRate;
    private final double initialDelay;

    /**
     * Runs counted since the last start(); a maxCount of 0 means there is no limit.
     */
    private int count;
    private final int maxCount;

    private final Handler doneHandler;
    private final Runnable doneTask;

    private PeriodicTask(Builder b) {
        this.initialDelay = b.initialDelay;
        this.period = b.period;
        this.maxCount = b.maxCount;
        this.count = 0;
        this.handler = b.handler;
        this.task = b.task;
        this.doneHandler = b.doneHandler;
        this.doneTask = b.doneTask;
        this.fixedRate = b.fixedRate;
    }

    private class CountingRunnable implements Runnable {

        private Runnable task;

        CountingRunnable(Runnable task) {
            this.task = task;
        }

        /**
         * The count is raised under the PeriodicTask lock so it cannot interleave with start() or
         * stop(), and the task is posted outside the lock. With maxCount 3, the third tick posts
         * the task and then calls stop(), so the task is posted three times and later ticks return
         * early.
         */
        @Override
        public void run() {
            synchronized (PeriodicTask.this) {
                if (suspended) return;
                if (stopped) return;
                ++count;
            }
            HandlerPoster.post(handler, this.task);
            if (maxCount > 0 && count >= maxCount) {
                PeriodicTask.this.stop();
            }
        }

    }

    public static final class Builder {

        private double initialDelay = 0.0;
        private double period = 0.001;
        private int maxCount = 0;
        private boolean endless = true;
        private boolean fixedRate = true;

        private Handler handler = null;
        private Runnable task = null;

        private Handler doneHandler = null;
        private Runnable doneTask = null;

        private Builder() { }

        /**
         * Returns null rather than throwing when the delay is negative, the period is under 1 ms,
         * a non-endless task has no positive maxCount, or no task is set. Neither handler is
         * checked.
         */
        public PeriodicTask build() {
            if (initialDelay < 0) return null;
            if (period < 0.001) return null;
            if (!endless) {
                if (maxCount <= 0) return null;
            }
            if (task == null) return null;
            return new PeriodicTask(this);
        }

        public Builder setHandlerTask(Handler handler, Runnable task) {
            this.handler = handler;
            this.task = task;
            return this;
        }

        public Builder setInitialDelay(double initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder setFixedRate(boolean fixedRate) {
            this.fixedRate = fixedRate;
            return this;
        }

        public Builder setPeriod(double period) {
            this.period = period;
            return this;
        }

        /**
         * A positive count turns endless mode off; zero or less keeps the current mode, so
         * setEndless(false) followed by setMaxCount(0) makes build() return null.
         */
        public Builder setMaxCount(int maxCount) {
            if (maxCount > 0) {
                endless = false;
            }
            this.maxCount = maxCount;
            return this;
        }

        /**
         * Turning endless on clears maxCount to 0, so the order of setMaxCount and setEndless
         * calls decides the final limit.
         */
        public Builder setEndless(boolean endless) {
            if (endless) {
                maxCount = 0;
            }
            this.endless = endless;
            return this;
        }

    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Builds a task that posts the task once, interval seconds from start(), and then stops
     * itself. The result is not started and is null for a negative interval.
     */
    public static PeriodicTask startPeriodic(double interval, Handler handler, Runnable task) {
        return builder().setInitialDelay(interval).setMaxCount(1).setHandlerTask(handler, task).build();
    }

}
