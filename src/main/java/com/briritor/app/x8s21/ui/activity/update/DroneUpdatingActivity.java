/*
 * Drives the drone firmware update screen: it lists the drone firmware, lets the update condition
 * monitor decide when the start button is usable, starts or resumes the update through
 * DroneUpdateManager, and shows progress and then a per-firmware result. initData builds the views
 * and the manager and registers this activity as the monitor's condition listener. initListeners
 * then wires the buttons and the manager's progress listener, so it needs updateManager to exist
 * already. The monitor runs between onResume and onStop and is also stopped once a result is
 * shown. GlobalState.isFirmwareUpdating is raised while an update runs and cleared when the screen
 * is left or destroyed and when a final result arrives.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.UpdateFirmwareAdapter;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.Constants;
import com.briritor.kernel.GlobalState;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.FontUtil;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.callback.ConnectStateListener;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.firmware.FirmwareUpdateHelper;
import com.briritor.x8sdk.firmware.entity.UpdateFirmwareItem;
import com.briritor.x8sdk.listener.UpdateConditionListener;
import com.briritor.x8sdk.listener.UpdateProgressListener;
import com.briritor.x8sdk.state.CameraStateHolder;
import com.briritor.x8sdk.update.DroneUpdateManager;
import com.briritor.x8sdk.update.UpdateConditionMonitor;
import com.briritor.x8sdk.version.VersionCache;

import java.util.List;

public class DroneUpdatingActivity extends BaseActivity implements UpdateConditionListener {
    private List<UpfirewareDto> firmwareList;
    private Button startUpdateButton;
    private ImageView droneConnectImage;
    private AnimationDrawable connectAnimation;
    private TextView connectStateText;
    private View optimizationDescLayout;
    private View updateStatusLayout;
    private DownRoundProgress progressView;
    private TextView updatingText;
    private TextView failedHintText;
    private ImageView resultImage;
    private DroneUpdateManager updateManager;
    /**
     * Set when the monitor reports either of two specific reasons. From then on a start click
     * resumes with continueUpdate instead of starting over. Nothing in this class resets it.
     */
    private boolean needsRetry;
    private ImageView backButton;
    private TextView reasonDescText;
    private int connectedColor;
    private int disconnectedColor;
    /**
     * Highest progress drawn so far, starting at 0; a lower later value leaves the ring where it
     * is.
     */
    private volatile int maxProgress;
    /**
     * Once true, the start button closes the screen instead of starting an update; both final
     * results set it.
     */
    private boolean updateFinished;
    /**
     * Last drone-connection flag seen, used to skip callbacks that don't change it; starts false.
     */
    private boolean droneConnected;

    @Override
    public void initData() {
        // Must be loaded before initViews, because the list adapter is built from it.
        firmwareList = FirmwareUpdateHelper.getDroneFirmwareList();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");

        initViews();
        // Created after the views exist; initListeners attaches its progress listener, so that
        // method depends on this line having run.
        updateManager = new DroneUpdateManager(this);
        // Cleared again in onDestroy, so the shared monitor singleton stops calling into this
        // activity.
        UpdateConditionMonitor.getInstance().setConditionListener(this);
    }


    @Override
    protected void initWindow() {
        getWindow().addFlags(128);
    }


    void initViews() {
        backButton = findViewById(R.id.iv_return);
        progressView = findViewById(R.id.rpb_update_progress);
        progressView.enableDrawDigital(true);
        resultImage = findViewById(R.id.img_update_result);
        updatingText = findViewById(R.id.tv_updating);
        failedHintText = findViewById(R.id.tv_failed_hint);
        startUpdateButton = findViewById(R.id.btn_start_update);
        ListView contentList = findViewById(R.id.listview_update_content);
        UpdateFirmwareAdapter adapter = new UpdateFirmwareAdapter(firmwareList, this);
        contentList.setAdapter(adapter);
        droneConnectImage = findViewById(R.id.iv_drone_connect);
        connectStateText = findViewById(R.id.tv_connect_state);
        reasonDescText = findViewById(R.id.tv_reason_desc);
        updateStatusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);
        FontUtil.applyFont(getAssets(), failedHintText, updatingText);
        // Both branches cast to AnimationDrawable, so each resource must be an animation drawable
        // or the cast throws.
        if (Constants.productType == 5) {
            connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_rxd_drone);
        } else {
            connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_drone_connect);
        }
        // Paired with removeConnectStateListener in onDestroy; until a callback changes the flag,
        // the connection views keep their layout defaults.
        CameraStateHolder.getInstance().addConnectStateListener(connectStateListener);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the back button is hidden, which lasts from the start click until
        // a final result, so system back cannot leave mid-update.
        if (backButton.getVisibility() != View.VISIBLE) return;
        GlobalState.isFirmwareUpdating = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateConditionMonitor.getInstance().setConditionListener(null);
        updateManager.release();
        GlobalState.isFirmwareUpdating = false;
        CameraStateHolder.getInstance().removeConnectStateListener(connectStateListener);
        connectAnimation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateConditionMonitor.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UpdateConditionMonitor.getInstance().stop();
    }

    /**
     * A condition reset changes nothing here; only onUpdateConditionChanged touches the screen.
     */
    @Override
    public void onConditionReset() {

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(view -> {
            GlobalState.isFirmwareUpdating = false;
            finish();
        });
        startUpdateButton.setOnClickListener(view -> {
            // After a final result the button carries the result text and acts as a close button.
            if (updateFinished) {
                GlobalState.isFirmwareUpdating = false;
                finish();
            } else {
                // Swaps the description panel for the status panel and hides both buttons for the
                // length of the update.
                backButton.setVisibility(View.INVISIBLE);
                optimizationDescLayout.setVisibility(View.GONE);
                updateStatusLayout.setVisibility(View.VISIBLE);
                startUpdateButton.setVisibility(View.GONE);
                reasonDescText.setVisibility(View.GONE);
                GlobalState.isFirmwareUpdating = true;
                // The item list is fetched twice: once to register it with the manager, and again
                // as the argument to startUpdate.
                updateManager.setUpdateItems(FirmwareUpdateHelper.getDroneUpdateItems());
                // The first attempt starts from scratch. After the monitor has flagged a retry
                // reason, continueUpdate(null) resumes instead.
                if(!needsRetry) {
                    updateManager.startUpdate(FirmwareUpdateHelper.getDroneUpdateItems());
                }else{
                    updateManager.continueUpdate(null);
                }
            }
        });

        updateManager.setProgressListener(new UpdateProgressListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onUpdateProgress(boolean isUpdateOk, int progress, List<UpdateFirmwareItem> updateInfoList, String description) {
                if (isUpdateOk) {
                    // Success needs both 100 and a non-null list. A 100 with a null list falls
                    // through to the in-progress branch and only draws the ring.
                    if (100 == progress && updateInfoList != null) {
                        // Applied 5000 ms later on the button's view. The stored local firmware
                        // entries are cleared before showUpdateResult saves one entry for each
                        // item reported as updated.
                        startUpdateButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateFinished = true;
                                GlobalState.isFirmwareUpdating = false;
                                HostConstants.clearLocalFwEntitys();
                                VersionCache.getInstance().clear();
                                setStartButtonEnabled(true);
                                startUpdateButton.setVisibility(View.VISIBLE);
                                startUpdateButton.setText(R.string.x8_update_success);
                                backButton.setVisibility(View.VISIBLE);
                                progressView.setVisibility(View.GONE);
                                failedHintText.setVisibility(View.GONE);
                                showUpdateResult(updateInfoList);
                                resultImage.setImageResource(R.drawable.x8_img_updating_success);
                                resultImage.setVisibility(View.VISIBLE);
                            }
                        }, 5000);
                    } else {
                        // Example: 40 then 35 leaves the ring at 40 and maxProgress at 40, while
                        // the text below still changes to the newer description.
                        if (progress >= maxProgress) {
                            maxProgress = progress;
                            progressView.setProgress(progress);
                        }
                        // A null description shows the generic hint; otherwise the description is
                        // formatted into the updating string.
                        String updatingTextString = description == null ? getString(R.string.x8_update_hint_one) :
                                String.format(getString(R.string.x8_updating), description);
                        updatingText.setText(updatingTextString);
                        if (startUpdateButton.getVisibility() == View.VISIBLE)
                            startUpdateButton.setVisibility(View.GONE);
                        updateFinished = false;
                        GlobalState.isFirmwareUpdating = true;
                        // Reapplied on every progress event; the button ends INVISIBLE, so it
                        // keeps its layout space.
                        startUpdateButton.setVisibility(View.INVISIBLE);
                        failedHintText.setVisibility(View.GONE);
                        backButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The failure result turns the button into a close button with the failed text
                    // in a fixed colour and shows the error image.
                    startUpdateButton.setVisibility(View.VISIBLE);
                    startUpdateButton.setText(R.string.x8_update_failed);
                    startUpdateButton.setTextColor(Color.parseColor("#F50321"));
                    setStartButtonEnabled(true);
                    resultImage.setVisibility(View.VISIBLE);
                    failedHintText.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    updateFinished = true;
                    GlobalState.isFirmwareUpdating = false;
                    // Writes the per-item summary into updatingText and stops the monitor. With a
                    // null list, or with no item marked "0" or "1", the summary is empty.
                    showUpdateResult(updateInfoList);
                    resultImage.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.drawable.x8s_update_error_4);
                    // only show the description when no result text was set
                    if (updatingText.getText().equals("")) {
                        updatingText.setText(description);
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.x8s21_activity_drone_updating;
    }

    private void setStartButtonEnabled(boolean enabled) {
        startUpdateButton.setEnabled(enabled);
    }

    /**
     * Builds one text from the items' results, saves each updated item as local firmware, forces
     * the ring to 100 and stops the condition monitor. Example: A with "0" and B with "1" and
     * error code 7 give "B_7" plus the failed text, a newline, then "A" plus the success text.
     */
    private void showUpdateResult(List<UpdateFirmwareItem> updateInfoList) {
        StringBuilder successInfo = new StringBuilder();
        StringBuilder failedInfo = new StringBuilder();
        if (updateInfoList != null) {
            for (UpdateFirmwareItem firmwareInfo : updateInfoList) {
                // "0": updated, "1": failed
                if ("0".equalsIgnoreCase(firmwareInfo.getUpdateResult())) {
                    successInfo.append(firmwareInfo.getSysName());
                    successInfo.append("、");
                    // The saved entry takes type, model and version from the item, with an empty
                    // fourth field.
                    HostConstants.saveLocalFirmware(new LocalFwEntity(firmwareInfo.getType(), firmwareInfo.getModel(), firmwareInfo.getVersion(), ""));
                }
                if ("1".equalsIgnoreCase(firmwareInfo.getUpdateResult())) {
                    failedInfo.append(firmwareInfo.getSysName());
                    failedInfo.append("_");
                    failedInfo.append(firmwareInfo.getErrorCode());
                    failedInfo.append("、");
                }
            }
        }

        if (!TextUtils.isEmpty(successInfo.toString())) {
            // Drops the trailing separator, so "A、C、" becomes "A、C" before the success suffix.
            successInfo.deleteCharAt(successInfo.length() - 1);
            successInfo.append(getString(R.string.x8_update_success1));
        }
        if (!TextUtils.isEmpty(failedInfo.toString())) {
            failedInfo.deleteCharAt(failedInfo.length() - 1);
            failedInfo.append(getString(R.string.x8_update_failed));
        }

        // Failures come first, and the newline is added only when there are failures.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(failedInfo.toString())) {
            builder.append(failedInfo);
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(successInfo.toString())) {
            builder.append(successInfo);
        }
        updatingText.setText(builder.toString());
        progressView.setProgress(100);

        // Keeps later condition callbacks from disabling or relabelling the button once the result
        // is on screen.
        UpdateConditionMonitor.getInstance().stop();
    }

    private final ConnectStateListener connectStateListener = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(ConectState state) {
            // Because the flag starts false, a first callback reporting no drone is skipped and
            // the animation is not started by it.
            if (droneConnected == state.isConnectDrone()) return;
            droneConnected = state.isConnectDrone();
            // The connected look needs the drone connected and the relay not connected. A drone
            // with the relay also connected shows the not-connected text and the animation.
            if (state.isConnectDrone() && !state.isConnectRelay()) {
                connectStateText.setText(R.string.x8s21_drone_connected);
                connectStateText.setTextColor(connectedColor);
                connectAnimation.stop();
                droneConnectImage.setImageResource(R.drawable.x8s21_pic_drone_connected);
            } else {
                connectStateText.setTextColor(disconnectedColor);
                connectStateText.setText(R.string.x8s21_drone_not_connect);
                droneConnectImage.setImageDrawable(connectAnimation);
                connectAnimation.start();
            }
        }
    };

    @Override
    public void onUpdateConditionChanged(boolean status, int reason) {
        if (!status) {
            setStartButtonEnabled(false);
            // reason is a string resource id; only these two ids set needsRetry.
            if (reason == R.string.x8_update_err_updating || reason == R.string.x8_error_code_update_2) {
                needsRetry = true;
            }
            LogUtil.d("DroneUpdate","reason="+reason);
            // The int overload of setText, so the reason is shown as that string resource.
            reasonDescText.setText(reason);
        } else {
            // Condition met: the reason text is cleared and the start button enabled.
            reasonDescText.setText("");
            setStartButtonEnabled(true);
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
