/*
 * Pairs a c_2 instance with an optional RxJava 1 scheduler; the one-argument constructor falls
 * back to SchedulerBase's no-argument constructor, so the scheduler stays null.
 */
package app.db;

import rx.Scheduler;

public class SessionDaoRx extends SchedulerBase {
    private final org.greenrobot.greendao.c_2 dao;
    public SessionDaoRx(org.greenrobot.greendao.c_2 dao) {
        this.dao = dao;
    }

    public SessionDaoRx(org.greenrobot.greendao.c_2 dao, Scheduler scheduler) {
        super(scheduler);
        this.dao = dao;
    }
}
