package app.control2;

import app.codec.ModeCommandPresenter;
import app.command2.CountHandler;

/**
 * 单例门面：将 {@link CountHandler} 的调用委托给 {@link ModeCommandPresenter}。
 */
public class AckSender {

    /**
     * The constructor is private, so getInstance is the only way in, and the delegate is fixed for
     * the life of this instance.
     */
    private final CountHandler sender = new ModeCommandPresenter();

    public static AckSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * No callback is passed, so no result comes back.
     */
    public void handleCount(int i) {
        this.sender.sendMode(i);
    }

    /** Tells the relay whether the aircraft is connected (1) or not (0). */
    public void setLinkFlag(byte flag) {
        handleCount(flag);
    }

    private AckSender() {
    }

    private static class InstanceHolder {
        static AckSender INSTANCE = new AckSender();
    }
}
