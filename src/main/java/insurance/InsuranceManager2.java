/*
 * Wraps the network layer's insurance calls for the screens, parsing each server answer as a
 * NetModel and routing it to one of three listeners. queryInsurance reports to queryCallback.
 * bindInsurance first reports the policy check to errorListener and only activates when the check
 * passes. Activation and both updates share one callback that reports to insuranceListener. The
 * listeners must be set before the call whose answer they receive.
 */
package insurance;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.NetModel;

import java.util.regex.Pattern;

import app.listener.ErrorListener;
import app.listener.InsuranceListener;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

/**
 * The insurance screens' side of network.InsuranceManager: query, bind, change device or e-mail;
 * the server's answers come back through the listeners on the main thread.
 */
public class InsuranceManager2 {
    /**
     * Server code for a policy that exists but is bound to no drone.
     */
    static final String CODE_NOT_BOUND = "1002";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Set by the info screen: true changes the bound device, false the e-mail.
     */
    public static boolean isDeviceUpdate;

    /**
     * queryCallback gets only queryInsurance's answers, and insuranceListener those of activation
     * and both updates. errorListener gets only the policy check, and it alone may be left unset.
     */
    private InsuranceListener queryCallback;
    private InsuranceListener insuranceListener;
    private ErrorListener errorListener;

    public void setQueryCallback(InsuranceListener queryCallback) {
        this.queryCallback = queryCallback;
    }

    public void setInsuranceListener(InsuranceListener insuranceListener) {
        this.insuranceListener = insuranceListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Loads the policy; a policy bound to no drone is reported as an error with a null message.
     */
    public void queryInsurance(final Context context, String insuranceSn) {
        InsuranceManager.getInstance().getInsuranceInfo(insuranceSn, new TransferState(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // result's text is the server's JSON reply; NetModel tells success apart from an
                // error code and message.
                NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                if (net.isSuccess()) {
                    queryCallback.onInsuranceLoaded(toInfo(net));
                } else if (CODE_NOT_BOUND.equals(net.getErrCode())) {
                    queryCallback.onInsuranceError(null);
                } else {
                    queryCallback.onInsuranceError(net.getErrMsg());
                }
            }

            @Override
            public void onFailure(Object error) {
                // A transport failure, unlike a server refusal, gets the app's own network hint
                // text.
                queryCallback.onInsuranceError(context.getString(R.string.libperson_insurance_network_dialog_hint));
            }
        }));
    }

    /**
     * Checks the policy number (answer through the error listener), then binds it to the drone
     * and e-mail (answer through the insurance listener).
     */
    public void bindInsurance(final Context context, final String droneSn, final String insuranceSn, final String email) {
        InsuranceManager.getInstance().checkInsurance(insuranceSn, new TransferState(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                if (errorListener != null) {
                    // The check's outcome is reported whether it passed or not, carrying the
                    // server message either way.
                    errorListener.onFailure(net.isSuccess(), net.getErrMsg());
                }
                if (net.isSuccess()) {
                    // Only a passed check goes on to activation, whose answer arrives at
                    // insuranceListener through infoState.
                    InsuranceManager.getInstance().activceInsurance(droneSn, insuranceSn, email, infoState(context));
                }
            }

            @Override
            public void onFailure(Object error) {
                if (errorListener != null) {
                    // On a network failure no activation is attempted.
                    errorListener.onFailure(false, context.getString(R.string.libperson_insurance_network_dialog_hint));
                }
            }
        }));
    }

    public void updateBoundDevice(Context context, String droneSn, String insuranceSn) {
        // Same reply path as activation, so the screen handles all three through
        // insuranceListener.
        InsuranceManager.getInstance().updateInsurance(droneSn, insuranceSn, infoState(context));
    }

    public void updateBoundEmail(Context context, String droneSn, String insuranceSn, String email) {
        InsuranceManager.getInstance().updateEmail(droneSn, insuranceSn, email, infoState(context));
    }

    private TransferState infoState(final Context context) {
        // A fresh TransferState for each request, each built around the same parse-and-report
        // logic.
        return new TransferState(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                if (net.isSuccess()) {
                    insuranceListener.onInsuranceLoaded(toInfo(net));
                } else {
                    insuranceListener.onInsuranceError(net.getErrMsg());
                }
            }

            @Override
            public void onFailure(Object error) {
                insuranceListener.onInsuranceError(context.getString(R.string.libperson_insurance_network_dialog_hint));
            }
        });
    }

    private static InsuranceInfo toInfo(NetModel net) {
        // Missing data yields a null info that is still passed to onInsuranceLoaded; otherwise
        // data is turned back into text and parsed again as InsuranceInfo.
        return net.getData() == null ? null : JSON.parseObject(net.getData().toString(), InsuranceInfo.class);
    }
}
