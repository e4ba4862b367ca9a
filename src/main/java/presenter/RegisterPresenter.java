/*
 * Posts the code request and the sign-up to the host's user endpoints, with parameters built by
 * the inherited getRequestParams. Each reply is parsed into a NetModel and reported through the
 * ProgressListener. A successful code request starts a countdown on the main looper, once a
 * second, and a successful sign-up stops it; the request callback and the runnable share the
 * seconds field. A successful sign-up stores the returned fimiId and email as the user detail
 * before the form is told.
 */
package presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.HostConstants;
import com.briritor.host.UserDetail;
import com.briritor.libperson.R;
import com.briritor.network.BaseManager;
import com.briritor.network.entity.NetModel;

import app.http.RequestFactory;
import app.http.RequestParams;
import app.listener.ProgressListener;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;
import network.http.HttpClient;

/**
 * Sign-up by phone or e-mail. The code request answers through onFailure(sent, msg) and then
 * counts down through onProgress; the sign-up answers as each form reads it: the e-mail form
 * through onCancel(registered, msg), the phone form through onSuccess(registered, msg).
 */
public class RegisterPresenter extends BaseManager {
    /**
     * Number of one-second ticks the code-resend countdown runs.
     */
    private static final int COUNT_DOWN = 60;
    private final ProgressListener listener;
    private final Context context;
    /**
     * Bound to the main looper, so the countdown's onProgress calls run on the UI thread whatever
     * thread answered the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left in the countdown; each successful code request sets it back to COUNT_DOWN.
     */
    private int seconds;

    public RegisterPresenter(ProgressListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * @param type 0 phone, 1 e-mail
     */
    public void sendVerifyCode(String account, int type) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        // The type goes to the server as a decimal string, "0" or "1".
        params.put("type", String.valueOf(type));
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.HostURL + "v1/user/sendVerifyCode", getRequestParams(params)),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                        // The form is told on success too, with the success flag and the server's
                        // message, before any countdown starts.
                        listener.onFailure(net.isSuccess(), net.getErrMsg());
                        if (net.isSuccess()) {
                            // Reset first, so the runnable's first tick reports the full 60.
                            seconds = COUNT_DOWN;
                            handler.post(countDown);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        listener.onFailure(false, context.getString(R.string.libperson_insurance_network_dialog_hint));
                    }
                }));
    }

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: the first tick reports (false, 60) at once, and each later tick one
            // second apart reports one less. The tick at 59 s reports (false, 1), and the one at
            // 60 s finds 0, reports (true, 0) and posts nothing more.
            if (seconds <= 0) {
                listener.onProgress(true, 0);
            } else {
                // Reports the current value and then decrements it, so the values shown run from
                // 60 down to 1.
                listener.onProgress(false, seconds--);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void registerByEmail(String email, String password, String confirmPassword, String verifyCode) {
        register(email, password, confirmPassword, verifyCode, false);
    }

    public void registerByPhone(String phone, String verifyCode, String password) {
        // The phone form has a single password field, so it is sent as confirmPassword too and the
        // two always match.
        register(phone, password, password, verifyCode, true);
    }

    private void answer(boolean byPhone, boolean registered, String msg) {
        if (byPhone) {
            listener.onSuccess(registered, msg);
        } else {
            listener.onCancel(registered, msg);
        }
    }

    private void register(String account, String password, String confirmPassword, String verifyCode, boolean byPhone) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("verifyCode", verifyCode);
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.HostURL + "v1/user/register", getRequestParams(params)),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                        // A success flag with no data counts as a failure and passes on the
                        // server's errMsg.
                        if (net.isSuccess() && net.getData() != null) {
                            // The data is parsed again from its string form; fastjson's getString
                            // gives null for a key that is missing.
                            JSONObject data = JSON.parseObject(net.getData().toString());
                            UserDetail user = new UserDetail();
                            user.setFimiId(data.getString("fimiId"));
                            user.setEmail(data.getString("email"));
                            HostConstants.saveUserDetail(user);
                            // Stops the resend countdown, so the form gets no more onProgress
                            // calls after signing up.
                            handler.removeCallbacks(countDown);
                            answer(byPhone, true, null);
                        } else {
                            answer(byPhone, false, net.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // A transport failure reports not registered, with the local network hint
                        // instead of a server message.
                        answer(byPhone, false, context.getString(R.string.libperson_insurance_network_dialog_hint));
                    }
                }));
    }
}
