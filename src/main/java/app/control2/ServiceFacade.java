/*
 * Keeps one eagerly built ServiceController and forwards its start, stop, release, request,
 * listener and mode calls to it one to one.
 */
package app.control2;

import app.callback.ResultCallback;
import app.codec.ServiceController;
import app.command2.StatusHandler;

/**
 * 单例门面：将调用委托给 {@link ServiceController}。
 */
public class ServiceFacade {

    /**
     * Built during class initialization. With the private constructor, this is the only instance
     * that outside code can reach.
     */
    private static final ServiceFacade INSTANCE = new ServiceFacade();

    private final ServiceController service;

    private ServiceFacade() {
        this.service = new ServiceController();
    }

    public static ServiceFacade getInstance() {
        return INSTANCE;
    }

    public void startService() {
        this.service.start();
    }

    public void stopService() {
        this.service.stop();
    }

    public void requestService(ResultCallback callback) {
        this.service.request(callback);
    }

    public void bindListener(StatusHandler onStatusChanged) {
        this.service.setListener(onStatusChanged);
    }

    public void setMode(int mode) {
        this.service.setMode(mode);
    }

    public void release() {
        this.service.release();
    }
}
