/*
 * Shows the downloadable firmware list with a start button that opens RcUpdatingActivity, passing
 * "updating_key" as false. The button's enabled state follows DroneHub connection callbacks,
 * through a listener registered at the end of initData and removed in onDestroy.
 */
package com.briritor.app.x8d.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.ConectState;

import java.util.List;

import app.core2.DroneHub;
import app.listener2.ConnectionListener;
import app.ui.adapter.FirmwareDetailAdapter;
import app.util2.StatusBarUtils;
import firmware.check.FirmwareUpgradeHelper;

/**
 * 遥控器升级详情
 * 已废弃的升级页面
 */
@Deprecated
public class RcUpdateDetailActivity extends BaseActivity {

    private List<UpfirewareDto> firmwareList;
    private FirmwareDetailAdapter firmwareAdapter;
    private Button startButton;
    private ImageView updateFirmwareImage;
    private TextView reasonText;
    private ListView contentList;
    private ImageView backButton;

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectionState(ConectState state) {
            // A connected drone always disables the button; otherwise the button is enabled only
            // while the relay is connected. For example, drone false with relay true enables it,
            // and drone true with relay true disables it.
            if (state.isConnectDrone()) {
                startButton.setEnabled(false);
            } else {
                startButton.setEnabled(state.isConnectRelay());
            }
        }
    };

    @Override
    public void initData() {
        reasonText = findViewById(R.id.tv_reason);
        reasonText.setText(R.string.x8_update_ready);

        updateFirmwareImage = findViewById(R.id.img_update_firmware);
        updateFirmwareImage.setImageResource(R.drawable.x8_update_wait);
        backButton = findViewById(R.id.x8_iv_update_detail_return);

        firmwareList = FirmwareUpgradeHelper.getDownloadableFirmware();
        contentList = findViewById(R.id.listview_update_content);
        firmwareAdapter = new FirmwareDetailAdapter(firmwareList, this);
        contentList.setAdapter(firmwareAdapter);

        startButton = findViewById(R.id.btn_start_update);
        startButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("updating_key", false);
                launchActivity(RcUpdatingActivity.class, args);
            }
        });
        // Registered after startButton is bound because the callback writes to it.
        DroneHub.getInstance().addStateListener(connectionListener);
    }

    @Override
    protected void setWindowFlags() {
        // requestWindowFeature only takes effect if it is called before the content view is set,
        // so this hook has to run before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DroneHub.getInstance().removeStateListener(connectionListener);
    }

    @Override
    public void setListeners() {
        // backButton is looked up in initData, so setListeners relies on initData having run
        // first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_update_detail;
    }
}
