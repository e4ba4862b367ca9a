/*
 * Firmware update overview page: it lists the firmware to be updated, shows whether an update can
 * start, and opens the updating page. On each resume it registers itself with UpdateCheckManager
 * and asks for a state check, and state reports arrive through showUpdateState. That method
 * switches the start button, the image and the reason text. The start button opens
 * X8UpdatingActivity to begin a new update, while a reported running update opens the same page to
 * continue it.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.UpdateFirmwareAdapter;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.WindowUtil;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.listener.UpdateStateListener;
import com.briritor.x8sdk.manager.UpdateCheckManager;
import com.briritor.x8sdk.update.UpdateUtil;

import java.util.List;

/**
 * 固件更新页
 */
@Deprecated
public class X8UpdateDetailActivity extends BaseActivity implements UpdateStateListener {

    ImageView imgReturn;
    ImageView imgFirmware;
    TextView reasonText;

    ListView listUpdateContent;

    Button btnStartUpdate;

    /**
     * Filled once in initView from UpdateUtil and passed to the adapter; an empty list switches
     * the first reason text to the connection error.
     */
    List<UpfirewareDto> firmwareList;


    UpdateFirmwareAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_update_detail;
    }

    @Override
    public void initView() {
        reasonText = findViewById(R.id.tv_reason);
        imgFirmware = findViewById(R.id.img_update_firmware);
        imgFirmware.setImageResource(R.drawable.x8_update_wait);
        imgReturn = findViewById(R.id.x8_iv_update_detail_return);
        firmwareList = UpdateUtil.getFirmwareList();
        // This text only holds until a state check reaches showUpdateState, which replaces it.
        if(firmwareList.size()>0){
            reasonText.setText(R.string.x8_update_ready);
        }else{
            reasonText.setText(R.string.x8_update_err_connect);
        }
        listUpdateContent = findViewById(R.id.listview_update_content);
        adapter = new UpdateFirmwareAdapter(firmwareList, this);
        listUpdateContent.setAdapter(adapter);

        btnStartUpdate = findViewById(R.id.btn_start_update);
        // The listener is built with an 800 value and only its onNoDoubleClick handler opens the
        // updating page.
        btnStartUpdate.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                //进入固件升级页
                Bundle bundle =new Bundle();
                // false tells X8UpdatingActivity to start a new update rather than continue one
                // already running.
                bundle.putBoolean("updating_key", false);
                openActivity(X8UpdatingActivity.class,bundle);
            }
        });


    }

    @Override
    protected void setWindowFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowUtil.setFullScreen(this);
    }

    @Override
    public void initData() {

}

    @Override
    public void showUpdateState(boolean isCanUpdate,int reson) {
        // When no update is possible the button is disabled and the reason id picks an error
        // image; a reason id not matched below keeps the current image but is still logged and
        // shown as text.
        if (!isCanUpdate) {
            btnStartUpdate.setEnabled(false);
            if(reson==R.string.x8_update_err_insky){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_6);
            }else if(reson == R.string.x8_update_err_a12ununited){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_7);
            }else if(reson==R.string.x8_error_code_update_3||reson==com.briritor.x8sdk.R.string.x8_error_code_update_3){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_1);
            }else if(reson==com.briritor.x8sdk.R.string.x8_error_code_update_5){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_2);
            }else if(reson==R.string.x8_update_err_lowpower||reson==R.string.x8_error_code_update_22){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_5);
            }else if(reson==R.string.x8_update_err_connect){
                imgFirmware.setImageResource(R.drawable.x8s_update_error_7);
            }else if(reson==R.string.x8_update_err_updating||reson==R.string.x8_error_code_update_2){
                Bundle bundle =new Bundle();
                bundle.putBoolean("updating_key", true);
                openActivity(X8UpdatingActivity.class,bundle);
            }
            HostLogBack.getInstance().writeLog("to update activity:"+reson+"===="+R.string.x8_update_err_updating);
            // reson is a string resource id, so setText(int) shows that string for every failing
            // case.
            reasonText.setText(reson);
        } else {
            reasonText.setText(R.string.x8_update_ready);
            btnStartUpdate.setEnabled(true);
            imgFirmware.setImageResource(R.drawable.fimisdk_update_wait);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before checkUpdateState is called, so the result of the check
        // can reach this page on every resume.
        UpdateCheckManager.getInstance().setUpdateStateListener(this);
        UpdateCheckManager.getInstance().checkUpdateState();
    }

    @Override
    public void bindListeners() {

        imgReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
