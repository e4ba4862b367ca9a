/*
 * Pairs a generic a_2 DAO with an optional RxJava 1 scheduler; the one-argument constructor passes
 * a null scheduler to SchedulerBase.
 */
package app.db;

import rx.Scheduler;

public class AbstractDaoRx<T, K> extends SchedulerBase {
    private final org.greenrobot.greendao.a_2<T, K> dao;

    public AbstractDaoRx(org.greenrobot.greendao.a_2<T, K> dao) {
        this(dao, null);
    }

    public AbstractDaoRx(org.greenrobot.greendao.a_2<T, K> dao, Scheduler scheduler) {
        super(scheduler);
        this.dao = dao;
    }
}
