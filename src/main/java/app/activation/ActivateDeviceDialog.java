/*
 * Modal dialog that activates an aircraft identified by its serial string. Pressing activate first
 * asks InsuranceManager about the serial; a successful server reply leads to sending the serial's
 * UTF-8 bytes to the aircraft, and the aircraft's ack decides what the result text shows. On a
 * zero result code the dialog records activation, tells the server, and switches to the success
 * look. After that the same button opens the free-exchange layout, whose bind button navigates to
 * the insurance page. Closing is left to the caller's ActivateCallback, while the skip text
 * dismisses the dialog directly.
 */
package app.activation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ack.AckEmpty;
import app.ack.BaseMessage;
import app.callback.CmdResult;
import app.control2.ControlSender;
import app.ui.BaseDialog;
import app.util2.AppLog;

import com.alibaba.fastjson.JSON;
import com.briritor.app.x8d.R;
import com.briritor.network.InsuranceManager;
import com.briritor.network.entity.NetModel;

import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import router.Router;

public class ActivateDeviceDialog extends BaseDialog {
    /**
     * When false, pressing activate only shakes the result text instead of starting a check.
     */
    private boolean ready=true;
    private TextView snText,tipsText,resultText,jumpText,snLabel;
    private ImageView successImage;
    private View activateLayout,freeExchangeLayout;
    /**
     * Set only on a zero result code from the aircraft; it switches what the activate button does.
     */
    private boolean activated;
    private Button activateButton,bindButton;
    private ActivateCallback callback;
    private final String droneSn;
    private final Animation shakeAnimation;

    public ActivateDeviceDialog(Context context,String droneSn) {
        super(context, R.style.fimisdk_custom_dialog);
        this.droneSn=droneSn;
        // Loaded once and replayed on the result text each time activate is refused.
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.flash_anim);
    }
    //发送激活请求
    private void sendActivateRequest() {
        byte[] bytes = droneSn.getBytes(StandardCharsets.UTF_8);
        // The ack comes back through onActivateResult(), which decides what the dialog shows.
        ControlSender.getInstance().writeBytes(2, bytes, (result, ack) ->
           onActivateResult(result,ack));
    }

    //打开保险页面
    private void openInsurancePage() {
        Object navigate = Router.navigate(getContext(), "activity://person.insurance");
        // The cast assumes the router returns an Intent for this route; the page is started with
        // the dialog's own context.
        Intent intent = (Intent) navigate;
        this.getContext().startActivity(intent);
    }

    //处理飞机返回的激活消息
    private void onActivateResult(CmdResult result, Object message){
        if (result.success) {
            // The message is cast only when the command succeeded. Result code 0 activates, 2
            // shows x8m_activate_need_land_off, and any other value shows failure.
            BaseMessage ackEmpty = (AckEmpty) message;
            if (ackEmpty.getResultCode() == 0) {
                activated=true;
                //告知保险飞机已激活
                notifyActivated();
                //激活成功
               showActivatedView();
            }else if (ackEmpty.getResultCode()==2){
                //请放下飞机
                resultText.setText(R.string.x8m_activate_need_land_off);
            } else {
                //激活失败
                resultText.setText(R.string.x8m_activate_failed);
            }
        } else {
            resultText.setText(R.string.x8m_activate_failed);
        }
        // Logged for every outcome, successful or not.
        AppLog.info("ActivateDeviceDialog","激活飞机："+message);
    }

    //关闭
    private void onCloseClicked(View view){
         // Does not dismiss the dialog itself; with no callback set, the close button has no
         // effect.
         if (callback!=null){
             callback.onClose();
         }
    }

    //点击激活或者换新
    private void onActivateClicked(View view) {
          // After activation the same button moves on to the free-exchange layout instead of
          // activating again.
          if (activated){
              //开始换新
              showBindView();
          }else {
              if (!ready){
                  resultText.startAnimation(shakeAnimation);
                  return;
              }
              //开始验证
              checkActiveStatus();
          }
    }

    private void onBindClicked(View view){
        openInsurancePage();
    }
    //跳过
    private void onJumpClicked(View view){
        dismiss();
    }

    private void checkActiveStatus() {
        // Only a successful server response goes on to sendActivateRequest(). A network failure
        // shows the no-network text, and an unsuccessful response is only logged.
        InsuranceManager.getInstance().checkDroneActiveStatus(droneSn, new TransferState(new ResultCallback() {
                @Override
                public void onFailure(Object o) {
                    resultText.setText(R.string.x8m_activate_no_net);
                }

                @Override
                public void onSuccess(Object o) {
                    NetModel netModel = JSON.parseObject(o.toString(), NetModel.class);
                    if (netModel.isSuccess()){
                        Map map= JSON.parseObject(netModel.getData().toString(), Map.class);
                        String activeStatus =(String) map.get("status");
                        sendActivateRequest();
                    }
                    AppLog.info("ActivateDeviceDialog","监测服务器端是否激活："+o);
                }
            }));
    }

    private void showBindView(){
        activateLayout.setVisibility(View.GONE);
        freeExchangeLayout.setVisibility(View.VISIBLE);
    }


    //显示激活成功
    private void showActivatedView(){
        resultText.setText(R.string.x8m_activate_success);
        resultText.setTextColor(Color.WHITE);
        activateButton.setText(R.string.ensure);
        successImage.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
        snText.setVisibility(View.GONE);
        snLabel.setVisibility(View.GONE);
    }

    //通知服务器已激活
    private void notifyActivated() {
        // Failure is ignored and success is only logged, so the dialog state never depends on this
        // call.
        InsuranceManager.getInstance().activeDevice(droneSn, new TransferState(new ResultCallback() {
            @Override
            public void onFailure(Object o) {
            }

            @Override
            public void onSuccess(Object o) {
                NetModel model= JSON.parseObject(o.toString(), NetModel.class);
                model.isSuccess();
                AppLog.info("ActivateDeviceDialog","告知飞机已激活："+o);
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside touch closes the dialog; only the close button's callback,
        // the skip text or the caller can end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_activate_device_layout);
        activateLayout=findViewById(R.id.layout_activate);
        freeExchangeLayout=findViewById(R.id.layout_free_exchange);
        snText=findViewById(R.id.tv_drone_sn);
        tipsText=findViewById(R.id.tv_activate_tips);
        successImage=findViewById(R.id.iv_success);
        resultText=findViewById(R.id.tv_result);
        jumpText=findViewById(R.id.tv_jump);
        snLabel=findViewById(R.id.label_activate_sn);
        activateButton=findViewById(R.id.btn_activate);
        bindButton=findViewById(R.id.btn_bind_insurance);
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        activateButton.setOnClickListener(this::onActivateClicked);
        bindButton.setOnClickListener(this::onBindClicked);
        jumpText.setOnClickListener(this::onJumpClicked);
        snText.setText(droneSn);
    }

    /**
     * Sizes the dialog to its content and keeps the flight screen's full-screen look.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setCallback(ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        // setupWindow() runs after super.show(), so its size and system UI flags are applied to
        // the window each time it is shown.
        setupWindow();
    }


    /**
     * Lets the owner decide what closing means; onClose() is the only event reported.
     */
    public interface ActivateCallback{
        void onClose();
    }
}
