/*
 * Shows the remote-controller firmware list and a start button that opens RcUpdatingActivity. The
 * button's enabled state follows connection callbacks: initData binds the views and registers the
 * listener, and onDestroy removes it.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.UpdateFirmwareAdapter;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.SystemUiUtil;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.callback.ConnectStateListener;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.firmware.FirmwareUpdateHelper;
import com.briritor.x8sdk.state.CameraStateHolder;

import java.util.List;

/**
 * 遥控器升级详情界面
 */
@Deprecated
public class RcUpdateDetailActivity extends BaseActivity {
    private ImageView firmwareImage;
    private Button startUpdateButton;
    private TextView reasonText;
    private UpdateFirmwareAdapter adapter;
    private ListView contentList;
    private List<UpfirewareDto> upgradeList;
    private ImageView backButton;

    @Override
    public void initData() {
        reasonText = findViewById(R.id.tv_reason);
        reasonText.setText(R.string.x8_update_ready);
        firmwareImage = findViewById(R.id.img_update_firmware);
        firmwareImage.setImageResource(R.drawable.x8_update_wait);
        backButton = findViewById(R.id.x8_iv_update_detail_return);
        upgradeList = FirmwareUpdateHelper.getRcFirmwareList();
        contentList = findViewById(R.id.listview_update_content);
        adapter = new UpdateFirmwareAdapter(upgradeList, this);
        contentList.setAdapter(adapter);
        startUpdateButton = findViewById(R.id.btn_start_update);
        // Repeated taps are filtered by NoDoubleClickListener. Each accepted tap opens
        // RcUpdatingActivity with "updating_key" set to false.
        startUpdateButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("updating_key", false);
                goToActivity(RcUpdatingActivity.class, bundle);
            }
        });
        // Registered only after startUpdateButton is bound, since the callback writes to it.
        CameraStateHolder.getInstance().addConnectStateListener(connectStateListener);
    }

    @Override
    protected void initWindow() {
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        SystemUiUtil.hideNavigationBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraStateHolder.getInstance().removeConnectStateListener(connectStateListener);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.x8s21_activity_update_detail;
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ConnectStateListener connectStateListener = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(ConectState state) {
            // A connected drone always disables the button; otherwise it follows the relay. Drone
            // and relay give disabled, relay only gives enabled, neither gives disabled.
            if (state.isConnectDrone()) {
                startUpdateButton.setEnabled(false);
            } else {
                startUpdateButton.setEnabled(state.isConnectRelay());
            }
        }
    };
}
