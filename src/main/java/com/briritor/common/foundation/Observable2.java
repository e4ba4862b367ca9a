package com.briritor.common.foundation;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import handler.HandlerPoster;

/**
 * Keeps each subscriber with the Handler it subscribed on, and runs callbacks on that Handler. A
 * subscriber type that overrides equals/hashCode makes equal objects share one entry.
 */
public class Observable2<T extends Observable2.Subscriber> {

    public interface Subscriber {}

    public abstract static class AbstractSubscriber implements Subscriber {}

    public interface Callback2<T extends Subscriber> {
        void call(T observer);
    }

    /**
     * Every read and write of this map synchronizes on the map itself.
     */
    private final HashMap<T, Handler> observers = new HashMap<>();

    /**
     * 遍历接口【观察者】所有对象,并执行回调。
     * <p>
     * 回调在创建订阅时的对应的线程中执行。
     *
     * @param c   回调接口
     */
    public void foreachObservers(Callback2<T> c) {
        this.foreachObservers(false, c);
    }

    /**
     * 当订阅时的回调，可在子类中覆盖，该回调会在订阅并且加入容器后立即调用。
     * <p>
     * 注意：该回调在订阅的线程中执行
     *
     * @param handler  订阅观察者时的线程
     * @param subscriber    订阅的观察者
     */
    protected void onDidSubscribe(Handler handler, T subscriber) {}

    /**
     * 当解除订阅时的回调，可在子类中覆盖，该回调会在从容器移除后立即调用。
     * <p>
     * 注意：该回调在主动解除订阅的线程上执行
     *
     * @param subscriber    解除订阅的观察者
     */
    protected void onDidUnsubscribe(T subscriber) {}

    /**
     * 当订阅时的回调，可在子类中覆盖，该回调会在订阅并且加入容器前立即调用。
     * <p>
     * 注意：该回调在订阅的线程中执行
     *
     * @param handler  订阅观察者时的线程
     * @param subscriber    订阅的观察者
     */
    protected void onWillSubscribe(Handler handler, T subscriber) {}

    /**
     * 当解除订阅时的回调，可在子类中覆盖，该回调会在从容器移除前立即调用。
     * <p>
     * 注意：该回调在主动解除订阅的线程上执行
     *
     * @param subscriber    解除订阅的观察者
     */
    protected void onWillUnsubscribe(T subscriber) {}

    /**
     * 订阅接口
     * <p>
     * 如果接口存在, 不重复订阅
     *
     * @param handler  当前线程的Handler对象
     * @param subscriber    订阅的观察者对象
     * @return 返回是否订阅成功
     */
    public boolean subscribe(Handler handler, T subscriber) {
        synchronized (observers) {
            // A duplicate subscribe returns false and neither hook runs.
            if (observers.containsKey(subscriber)) {
                return false;
            }
            // Both hooks run while the map lock is held, so they must not wait on work that needs
            // this lock.
            onWillSubscribe(handler, subscriber);
            observers.put(subscriber, handler);
            onDidSubscribe(handler, subscriber);
            return true;
        }
    }

    /**
     * 解除订阅
     * <p>
     * 如果解除订阅成功返回true，如果未订阅,返回false
     *
     * @param subscriber    解除订阅的观察者对象
     * @return 解除订阅是否成功
     */
    public boolean unsubscribe(T subscriber) {
        synchronized (observers) {
            if (!observers.containsKey(subscriber)) {
                return false;
            }
            this.onWillUnsubscribe(subscriber);
            observers.remove(subscriber);
            this.onDidUnsubscribe(subscriber);
            return true;
        }
    }

    /**
     * 遍历接口【观察者】所有对象,并执行callback回调。
     *
     * @param runSync           是否同步执行
     * @param fun 回调接口
     */
    public void foreachObservers(boolean runSync, final Callback2<T> fun) {
        HashMap<T, Handler> tempObservers;

        synchronized (observers) {
            // Iterates over a copy so callbacks can subscribe or unsubscribe freely. A subscriber
            // removed after the copy is taken still gets this round.
            tempObservers = (HashMap<T, Handler>) observers.clone();
        }

        for (final Map.Entry<T, Handler> entry : tempObservers.entrySet()) {
            Runnable tempRun = new Runnable() {
                @Override
                public void run() {
                    fun.call(entry.getKey());
                }
            };
            // runSync picks HandlerPoster.postSync over post for each subscriber, one after
            // another.
            if (runSync) {
                HandlerPoster.postSync(entry.getValue(), tempRun);
            } else {
                HandlerPoster.post(entry.getValue(), tempRun);
            }
        }
    }

}
