/*
 * Shows the progress of a firmware image upgrade. initData binds the views and gives the
 * UpgradeManager a listener that copies each reported percentage onto the round progress view and
 * the percent label. bindListeners then starts the upgrade from an image file in the app's
 * external files directory, so progress reaches the screen only through the listener set earlier.
 * The reconnect button clears the global simulate flag and closes the screen. onDestroy clears the
 * target info held in the shared DroneHub state cache.
 */
package com.briritor.app.x8d.ui.activity.update;

import app.codec.UpgradeManager;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.DownRoundProgress;

import app.core2.DroneHub;
import app.core.AppConfig;

public class X8TUpgradingActivity extends BaseActivity {

    private TextView hintText;
    private TextView warningText;
    private TextView progressText;
    private TextView failureHintText;
    private Button reconnectButton;
    private ImageView resultImage;
    private DownRoundProgress progressView;
    /**
     * Created with the activity; it has no progress listener until initData calls setView.
     */
    private final UpgradeManager upgradeManager = new UpgradeManager();

    @Override
    public void initData() {
        initViews();
        // Values are passed on unchecked, so a report of 42 sets the bar to 42 and the label to
        // "42%".
        upgradeManager.setView(new UpgradeManager.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                progressView.setProgress(progress);
                progressText.setText(progress + "%");
            }
        });
    }

    @Override
    protected void setupWindow() {
        // The screen stays on for as long as this window is shown, so the display does not turn
        // off during the upgrade.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void initViews() {
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        hintText = (TextView) findViewById(R.id.tv_updating);
        failureHintText = (TextView) findViewById(R.id.x8_tv_update_failure_hint);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.x8s_tv_updating_progress);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the target info kept in the shared state cache when this screen is destroyed.
        DroneHub.getInstance().getStateCache().setTargetInfo(null);
    }

    @Override
    public void bindListeners() {
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global simulate flag is reset before the screen closes.
                AppConfig.simulateMode = false;
                finish();
            }
        });
        // The path is the external files directory joined by plain string concatenation with a
        // fixed image file name; startUpdate receives only this path.
        String folderPath = X8TUpgradingActivity.this.getExternalFilesDir(null) + "/artosyn-upgrade-ar8030.img";
        upgradeManager.startUpdate(folderPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_updating;
    }
}
