/*
 * Shows whether a firmware upgrade can start and, if it can't, why. initData fills the list from
 * the current upgrade candidates and sets a first reason. On resume the activity registers itself
 * with ServiceFacade as a StatusHandler. From then on, onStatus callbacks switch the reason text,
 * error picture and start button between the ready and blocked states. Pressing start, or a status
 * saying an update is already running, opens X8UpdatingActivity with the updating_key extra set to
 * match.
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
import com.briritor.host.HostLogBack;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;

import java.util.List;

import app.adapter.FirmwareListAdapter;
import app.command2.StatusHandler;
import app.control2.ServiceFacade;
import app.util2.StatusBarUtils;
import firmware.check.FirmwareUpgradeHelper;

/**
 * 更新提示的UI，以及不可升级时的原因展示
 */
@Deprecated
public class X8UpdateDetailActivity extends BaseActivity implements StatusHandler {

    TextView tvReason;
    List<UpfirewareDto> firmwareList;
    ImageView firmwareImage;
    Button startUpdateButton;
    ListView updateListView;
    FirmwareListAdapter updateAdapter;
    ImageView returnImage;
    private boolean isUpdateReady;

    @Override
    public void initData() {
        tvReason = (TextView) findViewById(R.id.tv_reason);
        firmwareImage = (ImageView) findViewById(R.id.img_update_firmware);
        firmwareImage.setImageResource(R.drawable.x8_update_wait);
        returnImage = (ImageView) findViewById(R.id.x8_iv_update_detail_return);
        firmwareList = FirmwareUpgradeHelper.getUpgradeCandidates();
        // An empty candidate list is shown as a connection error, not as "nothing to update"; the
        // first onStatus call replaces this text.
        if (firmwareList.size() > 0) {
            tvReason.setText(R.string.x8_update_ready);
        } else {
            tvReason.setText(R.string.x8_update_err_connect);
        }
        updateListView = (ListView) findViewById(R.id.listview_update_content);
        updateAdapter = new FirmwareListAdapter(firmwareList, this);
        updateListView.setAdapter(updateAdapter);
        startUpdateButton = (Button) findViewById(R.id.btn_start_update);
        // Opens the updating screen in start mode (updating_key false); X8UpdatingActivity reads
        // this flag to choose between pushing the list and resuming an update that is already
        // running.
        startUpdateButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("updating_key", false);
                X8UpdateDetailActivity.this.openActivity(X8UpdatingActivity.class, b);
            }
        });
    }

    @Override
    public void initListeners() {
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X8UpdateDetailActivity.this.finish();
            }
        });
    }

    @Override
    protected void initWindow() {
        // requestWindowFeature is only accepted before any content is added, so this call must
        // stay ahead of setting the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void onStatusReset() {

    }

    @Override
    public void onStatus(boolean muteStatus, int errcode) {
        // errcode is a string resource id, not a numeric device code: it is compared with R.string
        // ids and in the end passed to setText as a resource. A false status always disables the
        // start button before a picture is chosen.
        if (!muteStatus) { //不可以升级
            isUpdateReady = false;
            startUpdateButton.setEnabled(false);
            // Each branch maps one error to its picture. Some messages exist in both the app's and
            // the SDK's R classes, which give them different ids, so both ids are compared.
            if (errcode == R.string.x8_update_err_insky) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_6);
            } else if (errcode == R.string.x8_update_err_a12ununited) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (errcode == R.string.x8_error_code_update_3
                    || errcode == com.briritor.x8sdk.R.string.x8_error_code_update_3) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_1);
            } else if (errcode == com.briritor.x8sdk.R.string.x8_error_code_update_5) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_2);
            } else if (errcode == R.string.x8_update_err_lowpower
                    || errcode == R.string.x8_error_code_update_22) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_5);
            } else if (errcode == R.string.x8_update_err_connect) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (errcode == R.string.x8_update_err_updating || errcode == R.string.x8_error_code_update_2) {
                // An update already in progress jumps straight to the updating screen in resume
                // mode; the reason text below is still set on this screen.
                Bundle b = new Bundle();
                b.putBoolean("updating_key", true);
                openActivity(X8UpdatingActivity.class, b);
            }
            HostLogBack.getInstance().writeLog("to update activity:" + errcode + "====" + R.string.x8_update_err_updating);
            tvReason.setText(errcode);
        } else {
            // A true status restores the ready state: ready text, enabled button and the waiting
            // picture.
            isUpdateReady = true;
            tvReason.setText(R.string.x8_update_ready);
            startUpdateButton.setEnabled(true);
            firmwareImage.setImageResource(R.drawable.fimisdk_update_wait);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_update_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding comes first, so this activity is already the facade's handler when stopService
        // runs; each resume binds it again.
        ServiceFacade.getInstance().bindListener(this);
        ServiceFacade.getInstance().stopService();
    }

}
