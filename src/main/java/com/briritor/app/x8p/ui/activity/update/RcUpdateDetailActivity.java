/*
 * Shows the remote-controller firmware that can be downloaded, with a start button that opens
 * RcUpdatingActivity. The start button is enabled only while no drone is connected and the relay
 * is connected. A DroneHub connection listener added in initData updates it, and onDestroy removes
 * that listener.
 */
package com.briritor.app.x8p.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.ConectState;

import java.util.List;

import app.adapter.FirmwareListAdapter;

import app.util2.StatusBarUtils;

import app.core2.DroneHub;

import app.listener2.ConnectionListener;

import firmware.check.FirmwareUpgradeHelper;

@Deprecated
public class RcUpdateDetailActivity extends BaseActivity {

    private TextView reasonText;

    private Button startButton;

    /**
     * firmware list view
     */
    private ListView contentList;

    /**
     * icon image
     */
    private ImageView firmwareImage;

    /**
     * firmware list adapter
     */
    private FirmwareListAdapter adapter;

    private List<UpfirewareDto> firmwareList;

    private ImageView returnButton;

    /**
     * Example: a connected drone always disables start. With no drone, start is enabled exactly
     * when the relay is connected.
     */
    private ConnectionListener connectListener = new ConnectionListener()  {

        @Override
        public void onConnectionState(ConectState state) {
            if (state.isConnectDrone()) {
                startButton.setEnabled(false);
            } else {
                startButton.setEnabled(state.isConnectRelay());
            }
        }

    };

    @Override
    public void initData() {
        reasonText = (TextView) findViewById(R.id.tv_reason);
        reasonText.setText(R.string.x8_update_ready);
        firmwareImage = (ImageView) findViewById(R.id.img_update_firmware);
        firmwareImage.setImageResource(R.drawable.x8_update_wait);
        returnButton = (ImageView) findViewById(R.id.x8_iv_update_detail_return);
        firmwareList = FirmwareUpgradeHelper.getDownloadableFirmware();
        contentList = (ListView) findViewById(R.id.listview_update_content);
        adapter = new FirmwareListAdapter(firmwareList, this);
        contentList.setAdapter(adapter);
        startButton = (Button) findViewById(R.id.btn_start_update);
        startButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("updating_key", false);
                openActivity(RcUpdatingActivity.class, bundle);
            }
        });
        // Until the first callback arrives, the button keeps the enabled state set in the layout.
        // The listener must be removed in onDestroy.
        DroneHub.getInstance().addStateListener(connectListener);
    }

    /**
     * requestWindowFeature only takes effect before the content view is set, so this hook has to
     * run before the layout is inflated.
     */
    @Override
    protected void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DroneHub.getInstance().removeStateListener(connectListener);
    }

    @Override
    public void initListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_update_detail;
    }

}
