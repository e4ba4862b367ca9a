/*
 * Manages a single P2P connection over 4G and logs it in with an account. The account comes either
 * from the module's status reply after init or from a cached preference that is reused for up to
 * ten minutes once the RC relay connects. A successful login registers the connection as the
 * secondary session and starts a timer. Every five minutes the timer refreshes the cache time and
 * asks for a reconnect when the relay link has timed out. release undoes all of this and clears
 * the secondary session.
 */
package app.connect;

import android.text.TextUtils;

import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.ack.AckName;
import app.ack.AutoRelayLinkType;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.SecondarySender;
import app.core.AppConfig;
import app.core2.DroneHub;
import app.util2.AppLog;

import net.garrobex.P2PConnection;

import usb.session.SessionManager;

public class FourGConnectManager {
    private boolean connecting;
    /**
     * While true, loadCachedAccount ignores the cached account.
     */
    private boolean pendingLogin;
    private boolean rcRelayConnected;
    /**
     * Set through setNetworkAvailable. When false, reconnect4G and logLoginError do nothing.
     */
    private boolean debugLog;
    // P2PConnection实例
    private final P2PConnection connectManager = new P2PConnection(new PacketDispatcher());
    private Disposable relayCheckTask;
    private Disposable accountTimeoutTask;


    public static FourGConnectManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class loading keeps
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final FourGConnectManager instance = new FourGConnectManager();
    }

    private void loadCachedAccount() {
        String account = SPStoreManager.getInstance().getString("sp_key_4g_account");
        if (!TextUtils.isEmpty(account) && !pendingLogin) {
            long time = SPStoreManager.getInstance().getLong("sp_key_4g_account_time");
            // For example, an account last stamped 11 minutes ago (660000 ms, more than 600000) is
            // cleared, while one stamped 4 minutes ago is used to log in. The timer keeps stamping
            // the time while logged in.
            if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
                SPStoreManager.getInstance().saveString("sp_key_4g_account", "");
            } else {
                AppLog.info("PgConnectManager", "未连接飞机，直接从缓存获取账号登录中。。。");
                loginWithAccount(account);
            }
        }
    }

    private void loginWithAccount(String account) {
        if (connectManager.init(account)) {
            connectManager.start5();
            SessionManager.getInstance().setSecondarySession(connectManager);
            // The timer starts only when none is running, so repeated logins share one timer.
            startAccountTimeoutTimer();
        }
    }

    /**
     * The tick value from the RxJava timer is ignored.
     */
    private void retryCachedLogin(Long aLong) throws Exception {
        loadCachedAccount();
    }

    /**
     * Returns true only when initForAccount accepts the account, so the caller caches only
     * accounts that got this far.
     */
    private boolean tryLogin(String account) {
        boolean succeed = false;
        if (connectManager.initForAccount(account)) {
            connectManager.start5();
            SessionManager.getInstance().setSecondarySession(connectManager);
            startAccountTimeoutTimer();
            succeed = true;
        }
        return succeed;
    }

    private void registerFourGListener() {
        SecondarySender.getInstance().requestStatus(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object response) {
                AppLog.info("PgConnectManager", "got 4G module id " + result.success + ", obj=>" + response);
                if (result.success) {
                    // The reply is taken to be an AckName whose name is the account. A failed
                    // request or a failed login leaves the cached account unchanged.
                    AckName name = (AckName) response;
                    final String id = name.getName();
                    if (tryLogin(id)) {
                        SPStoreManager.getInstance().saveString("sp_key_4g_account", id);
                    }
                }
            }
        });
    }

    private void startAccountTimeoutTimer() {
        if (accountTimeoutTask == null) {
            // The first tick comes after one minute, then one every five minutes, handled on the
            // io scheduler.
            accountTimeoutTask = Observable.interval(1, 5, TimeUnit.MINUTES)
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            SPStoreManager.getInstance().saveLong("sp_key_4g_account_time", System.currentTimeMillis());
                            AutoRelayLinkType type = DroneHub.getInstance().getImageState().getRelayLink();
                            // A reconnect is asked for only when the P2P link status is 3 and the
                            // link has timed out. reconnect4G itself still returns unless debugLog
                            // is set.
                            if (type != null && type.getP2pLinkStatus() == 3) {
                                if (type.isTimeout()) {
                                    reconnect4G();
                                    AppLog.info("PgConnectManager", "wifi和4g都连接超时，重连4G");
                                }
                            }
                        }
                    });
        }
    }

    private void stopAccountTimeoutTimer() {
        if (accountTimeoutTask != null) {
            accountTimeoutTask.dispose();
            accountTimeoutTask = null;
        }
    }

    public void release() {
        connecting = false;
        // The relay timer is disposed but the field keeps its value. The connection is cleared as
        // the secondary session before it is stopped and disconnected.
        if (relayCheckTask != null) {
            relayCheckTask.dispose();
        }
        rcRelayConnected = false;
        SessionManager.getInstance().setSecondarySession(null);
        connectManager.allowRelogin();
        connectManager.stop();
        connectManager.disconnect();
        stopAccountTimeoutTimer();
    }

    public void init() {
        registerFourGListener();
    }

    public int getState() {
        // Passes through the connection's error code.
        return connectManager.getErrCode();
    }

    public boolean isConnected() {
        return connectManager.isConnected();
    }

    public void logLoginError() {
        if (debugLog) {
            AppLog.debug("PgConnectManager", "login err=>" + connectManager.getLoginError());
        }
    }

    public void setPendingLogin(boolean pending) {
        this.pendingLogin = pending;
    }

    public void setRcRelayConnected(boolean value) {
        // A call with the current value returns without doing anything, so only real changes start
        // a timer or close the connection.
        if (rcRelayConnected != value) {
            rcRelayConnected = value;
            AppLog.info("PgConnectManager", "onRcRelayConnectChanged: " + value);

            // Connecting sets relayCheckTask to run retryCachedLogin. Disconnecting calls dispose() on
            // that task, if any, and closes the P2P connection.
            if (rcRelayConnected) {
                // The cached-account login runs two seconds after the relay connects, on the
                // computation scheduler.
                relayCheckTask = Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(Schedulers.computation())
                        .subscribe(aLong -> retryCachedLogin(aLong));
            } else {
                if (relayCheckTask != null) {
                    relayCheckTask.dispose();
                }
                connectManager.closeConnect();
            }
        }
    }

    public void reconnect4G() {
        // Relogin happens only after setNetworkAvailable(true).
        if (!debugLog) {
            return;
        }
        connectManager.relogin();
    }

    public void sendData(byte[] data) {
        // Data is always sent. By contrast, sendMessage sends only in test mode.
        connectManager.sendFast(data);
    }

    public void sendMessage(byte[] message) {
        if (AppConfig.testMode) {
            // Outside test mode the message is dropped without notice.
            connectManager.sendCommand(message);
        }
    }

    public void setNetworkAvailable(boolean debug) {
        // The flag stored here also gates reconnect4G, not just logging.
        debugLog = debug;
    }

    public void resetConnect() {
        connectManager.allowRelogin();
    }
}
