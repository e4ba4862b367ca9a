/*
 * Posts the three fields to the host's rightApply endpoint, using parameters from the inherited
 * getRequestParams, and answers once per call through the TextListener. If the server reports
 * success, onSuccess gets a local confirmation text. Otherwise onFailure gets the server's errMsg.
 * If the request itself fails, onFailure gets the network hint.
 */
package presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briritor.host.HostConstants;
import com.briritor.libperson.R;
import com.briritor.network.BaseManager;
import com.briritor.network.entity.NetModel;

import app.http.RequestFactory;
import app.http.RequestParams;
import app.listener.TextListener;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;
import network.http.HttpClient;

/**
 * Sends the user's data-right request (e-mail, country, product) to the server.
 */
public class RightApplyPresenter extends BaseManager {
    private final Context context;
    private final TextListener listener;

    public RightApplyPresenter(Context context, TextListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Despite its name, this sends the request. The values go out exactly as given, with no checks
     * on them here.
     */
    public void query(String email, String country, String product) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("country", country);
        params.put("product", product);
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.HostURL + "v1/user/rightApply", getRequestParams(params)),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                        if (net.isSuccess()) {
                            // The confirmation comes from a local string resource; any text the
                            // server returns is not shown.
                            listener.onSuccess(context.getString(R.string.libperson_user_right_apply_sent));
                        } else {
                            listener.onFailure(net.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        listener.onFailure(context.getString(R.string.libperson_insurance_network_dialog_hint));
                    }
                }));
    }
}
