/*
 * Base for a service that does its work on one looper thread and tells subscribers whenever its
 * started state changes. start() creates a HandlerThread unless a Handler was passed to the
 * constructor, flips the state and posts doStart() to that thread. stop() flips the state and
 * hands doStop() to that thread with the sync call; doStop() quits an owned thread, so the next
 * start() makes a new one. Subscribe and unsubscribe are posted to the running thread, and each
 * state change is posted to every observer on the Handler it subscribed with.
 */
package com.briritor.common.foundation;

import android.os.Handler;
import android.os.HandlerThread;

import handler.HandlerPoster;

public abstract class WorkerService<S extends WorkerService, O extends WorkerService.StartListener<S>>
        extends Observable2<O> {

    public interface StartListener<S extends WorkerService> extends Observable2.Subscriber {

        /**
         * 服务的启动与停止。
         *
         * @param service   服务
         * @param started   服务的启动状态
         */
        void onStartChanged(S service, boolean started);

    }

    /**
     * 开始监听实现
     */
    public abstract static class AbstractStartListener<S extends WorkerService> extends Observable2.AbstractSubscriber implements
            StartListener<S> {

        /**
         * 服务的启动与停止。
         *
         * @param service   服务
         * @param started   服务的启动状态
         */
        @Override
        public void onStartChanged(S service, boolean started) {
        }

    }

    protected void doStart() {

    }

    /**
     * Runs on the running thread from stop(). Clearing the queue before quitting drops any doStart
     * or observer work still posted there. Only a thread this object created is quit and
     * forgotten; with a Handler from the constructor the thread field is null, so that Handler is
     * kept. A subclass override has to call super for the owned thread to be released.
     */
    protected void doStop() {
        this.setStart(false);
        if (this.runningHandlerThread != null && this.runningHandler != null) {
            this.runningHandler.removeCallbacksAndMessages(null);
            this.runningHandlerThread.quit();
            this.runningHandlerThread = null;
            this.runningHandler = null;
        }
    }

    /**
     * The state is captured now, so each observer gets the value of this change even if another
     * change happens before the posted callbacks run.
     */
    private void notifyObserversWithStart() {
        final boolean tStart = this.start;
        final WorkerService<S, O> service = this;
        this.asyncForeachObservers(new Callback2<O>() {
            @Override
            public void call(O observer) {
                observer.onStartChanged((S) service, tStart);
            }
        });
    }

    private final String name;
    /**
     * Passed to the HandlerThread; the Handler-taking constructor leaves it at 0 and never creates
     * a thread.
     */
    private int priority;

    private volatile Handler runningHandler;

    private volatile boolean start = false;

    /**
     * Notifies only on a real change, so the second setStart(false) made by doStop() after stop()
     * sends nothing.
     */
    private void setStart(boolean newStart) {
        if (newStart == this.start) {
            return;
        }
        this.start = newStart;
        this.notifyObserversWithStart();
    }

    private volatile HandlerThread runningHandlerThread;

    public WorkerService(String name) {
        this(name, 0);
    }

    public WorkerService(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    /**
     * Runs on an existing Handler instead of a private thread; only this constructor turns a null
     * name into an empty string.
     */
    public WorkerService(String name, Handler runningHandler) {
        if (name == null) {
            name = "";
        }
        this.name = name;
        this.runningHandler = runningHandler;
    }

    public String getName() {
        return this.name;
    }

    public Handler getRunningHandler() {
        return runningHandler;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Synchronized with stop() so state changes and thread creation do not interleave. The
     * observer notice is posted to the running thread before doStart(), so that dispatch is queued
     * ahead of doStart() there.
     */
    public final synchronized void start() {
        if (this.start) {
            return;
        }
        if (this.runningHandlerThread == null && this.runningHandler == null) {
            this.runningHandlerThread = new HandlerThread("Service(" + this.name + ")", this.priority);
            this.runningHandlerThread.start();
            this.runningHandler = new Handler(this.runningHandlerThread.getLooper());
        }
        this.setStart(true);
        this.asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doStart();
            }
        });

    }

    /**
     * Unlike doStart(), doStop() is handed over with syncOnRunningHandler, after the false notice
     * has been queued on the same thread.
     */
    public final synchronized void stop() {
        if (!this.start) {
            return;
        }
        this.setStart(false);
        this.syncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                doStop();
            }
        });
    }

    /**
     * 同步方式遍历观察者。
     *
     * @param fun   回调对象
     */
    protected final void syncForeachObservers(final Callback2<O> fun) {
        // Both hops use the sync form: first onto the running thread, then onto each observer's
        // own Handler.
        this.syncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                WorkerService.super.foreachObservers(true, fun);
            }
        });
    }

    /**
     * 异步方式遍历观察者。
     *
     * @param fun   回调对象
     */
    protected final void asyncForeachObservers(final Callback2<O> fun) {
        this.asyncOnRunningHandler(new Runnable() {
            @Override
            public void run() {
                WorkerService.super.foreachObservers(false, fun);
            }
        });
    }

    /**
     * 同步方式，在服务所在的线程中执行指定的Runnable。
     *
     * @param run runnable对象
     * @return 是否执行
     */
    protected final boolean syncOnRunningHandler(Runnable run) {
        return HandlerPoster.postSync(this.runningHandler, run);
    }

    /**
     * 异步方式，在服务所在的线程中执行指定的Runnable。
     *
     * @param run runnable对象
     * @return 是否执行
     */
    protected final boolean asyncOnRunningHandler(Runnable run) {
        return HandlerPoster.post(this.runningHandler, run);
    }

    /**
     * 同步方式，在指定线程中执行指定的Runnable。
     *
     * @param handler      指定的Handler
     * @param run          回调对象
     * @return 是否执行
     */
    protected final boolean syncOnSpecifyHandler(Handler handler, Runnable run) {
        // A null handler, or the running handler itself, falls back to the running thread; a null
        // run returns false and posts nothing.
        if (run == null) {
            return false;
        }
        if (handler != null && this.runningHandler != handler) {
            return HandlerPoster.postSync(handler, run);
        }
        return this.syncOnRunningHandler(run);
    }

    /**
     * 异步方式，在指定线程中执行指定的Runnable。
     *
     * @param handler      指定的Handler
     * @param run          回调对象
     * @return 是否执行
     */
    protected final boolean asyncOnSpecifyHandler(Handler handler, Runnable run) {
        if (run == null) {
            return false;
        }
        if (handler != null && this.runningHandler != handler) {
            return HandlerPoster.post(handler, run);
        }
        return this.asyncOnRunningHandler(run);
    }

    @Override
    protected void onDidSubscribe(final Handler handler, final O subscriber) {
        // Called inside Observable2.subscribe on the running thread once the observer is stored.
        // It posts the current state to the new subscriber's own Handler, so a subscriber added
        // before start() receives false.
        final boolean tStart = this.start;
        final WorkerService<S, O> service = this;
        HandlerPoster.post(handler, new Runnable() {
            @Override
            public void run() {
                subscriber.onStartChanged((S) service, tStart);
            }
        });
    }

    /**
     * 订阅可以改变服务状态的接口
     * <p>
     * 当前对象会在handler所在的线程上接收改变服务状态的回调。
     * 如果接口存在, 不重复订阅, 初始订阅时就会接受服务状态的回调。
     *
     * @param handler       接收回调的Handler
     * @param subscriber    订阅的观察者对象
     * @return 订阅任务是否投递成功
     */
    @Override
    public boolean subscribe(final Handler handler, final O subscriber) {
        // Returns whether the subscribe job was posted, not whether the subscriber was added; a
        // duplicate is dropped later on the running thread.
        if (subscriber != null) {
            return this.asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    WorkerService.super.subscribe(handler, subscriber);
                }
            });
        } else {
            return false;
        }
    }

    /**
     * 解除可以改变服务状态的接口
     * <p>
     * 异步执行
     *
     * @param subscriber    解除订阅的观察者对象
     * @return 解除订阅任务是否投递成功
     */
    @Override
    public boolean unsubscribe(final O subscriber) {
        if (subscriber != null) {
            return this.asyncOnRunningHandler(new Runnable() {
                @Override
                public void run() {
                    WorkerService.super.unsubscribe(subscriber);
                }
            });
        } else {
            return false;
        }
    }

}
