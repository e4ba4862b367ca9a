/*
 * A screen that starts a firmware download through DownFwService and follows its progress. It
 * shares the service's static state, reading it and also writing it. initView reads the selected
 * firmware list from the intent and works out the names to download. It then draws whatever state
 * DownFwService is already in. initListeners wires up the back and retry buttons and starts the
 * service only when the state is UnStart. Progress arrives through onDownloadState, which records
 * the new state and redraws the screen with refreshDownState. The per-firmware results come from
 * FirmwareListHolder: result "1" counts as failed and "0" as succeeded.
 */
package com.briritor.libdownfw.update;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.libdownfw.R;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.RoundProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.StatusBarUtils;
import app.util2.HostReachability;
import app.util2.ToastUtils;
import app.util2.FontUtils;
import app.firmware.FirmwareListHolder;
import app.download.DownloadListener;
import app.download2.DownloadProgressAdapter;

/**
 * firmware下载Activity
 */
public class FindeNewFwDownActivity extends BaseActivity implements DownloadListener {


    TextView titleView;
    TextView progressText;
    TextView downingText;
    ImageView backView;
    RoundProgressBar progressBar;
    ImageView resultImage;
    Button retryButton;
    TextView failText;
    TextView successText;
    TextView downingListText;
    private LinearLayout resultLayout;
    /**
     * Built in initView with this activity as its listener and unregistered in onDestroy.
     */
    DownloadProgressAdapter presenter;
    /**
     * Stays null unless this screen itself started the service, and stopDownService relies on
     * that.
     */
    Intent serviceIntent;
    boolean downloadStarted;
    private List<DownloadFwSelectInfo> selectedInfos;
    /**
     * Stays null until refreshDownloadViews finds a selection to resolve.
     */
    List<UpfirewareDto> upgradeList = null;
    /**
     * Used with firstClick to ignore retry taps less than a second apart.
     */
    long lastClickTime = System.currentTimeMillis();
    private boolean firstClick = true; //首次点击
    /**
     * Name from the latest progress callback, used in the progress text.
     */
    private String currentFwName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_new_fw;
    }

    /**
     * **************************************************************************************************************************************************************
     * 下载刷新界面
     */
    private void refreshDownState() {
        // Hidden first on every redraw; only the Finish and DownFail branches show it again.
        resultLayout.setVisibility(View.GONE);
        if (DownFwService.getState().equals(DownFwService.DownState.Finish)) { //下载完成
            progressBar.setVisibility(View.INVISIBLE);
            resultImage.setImageResource(R.drawable.host_down_update_sucess);
            resultImage.setVisibility(View.VISIBLE);
            // In Finish the retry button reads as "finish", and the click handler closes the
            // screen in that state.
            retryButton.setText(R.string.host_down_fwname_finish);
            retryButton.setVisibility(View.VISIBLE);
            String failStr = getFailedNames();
            // The name lines are shown only when non-empty. They are never hidden here; the retry
            // handler clears them before a new run.
            if (!TextUtils.isEmpty(failStr)) {
                failText.setText(failStr + getString(R.string.host_down_fwname_failed));
                failText.setVisibility(View.VISIBLE);
            }
            String successStr = getSuccessNames();
            if (!TextUtils.isEmpty(successStr)) {
                successText.setText(successStr + getString(R.string.host_down_fwname_success));
                successText.setVisibility(View.VISIBLE);
            }
            downingText.setVisibility(View.GONE);
            downingListText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.DownFail)) { //下载失败
            String msg = String.format(this.getResources().getString(R.string.host_downed_firmware));
            downingText.setText(msg);
            // On failure the ring is reset to 0 and hidden, and the button offers a retry.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);
            resultImage.setImageResource(R.drawable.host_down_update_fail);
            resultImage.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setText(R.string.host_try_down_fwname_again);
            String failStr = getFailedNames();
            if (!TextUtils.isEmpty(failStr)) {
                failText.setText(failStr + getString(R.string.host_down_fwname_failed));
                failText.setVisibility(View.VISIBLE);
            }
            String successStr = getSuccessNames();
            if (!TextUtils.isEmpty(successStr)) {
                successText.setText(successStr + getString(R.string.host_down_fwname_success));
                successText.setVisibility(View.VISIBLE);
            }
            downingText.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            downingListText.setVisibility(View.GONE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.UnStart)) {
            progressBar.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        } else if (DownFwService.getState().equals(DownFwService.DownState.Downing)) { //正在下载
            resultImage.setImageResource(R.drawable.icon_firmware_down);
            progressBar.setVisibility(View.VISIBLE);
            resultImage.setVisibility(View.VISIBLE);
            downingText.setVisibility(View.VISIBLE);
            downingListText.setVisibility(View.VISIBLE);
            // During a download the percentage is shown in downingText by onDownloadState, so
            // progressText is hidden.
            progressText.setVisibility(View.GONE);
        } else {
            // Every other state, StopDown included, ends here; onDownloadState shows downingText
            // and the button again for StopDown after this runs.
            downingText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void refreshDownloadViews() {
        if (selectedInfos != null) {
            // Recomputed on each call. If there is no selection, the previous list is kept.
            upgradeList = HostConstants.getNeedDownFw(false, selectedInfos);
        }
        if (upgradeList != null && upgradeList.size() > 0) {
            // The heading names only the first firmware in the list; onDownloadState later
            // replaces it with the name being downloaded.
            String msg = String.format(context.getString(R.string.host_downing_firmware), upgradeList.get(0).getSysName());
            downingText.setText(msg);
        }
        downingListText.setText(getUpgradeNames());
    }

    private void stopDownService() {
        if (null != serviceIntent) {
            // If the service was already running when this screen opened, serviceIntent is null
            // and nothing is stopped here.
            stopService(serviceIntent);
        }
    }

    @Override
    public void initView() {
        presenter = new DownloadProgressAdapter(this);
        titleView = (TextView) findViewById(R.id.tv_setting_title);
        progressText = (TextView) findViewById(R.id.tv_progress);
        downingText = (TextView) findViewById(R.id.tv_downing);
        backView = (ImageView) findViewById(R.id.ibtn_back);
        progressBar = (RoundProgressBar) findViewById(R.id.rpb_down_progress);
        resultImage = (ImageView) findViewById(R.id.host_down_result);
        retryButton = (Button) findViewById(R.id.btn_down_again);
        resultLayout = (LinearLayout) findViewById(R.id.rt_layout);
        failText = (TextView) findViewById(R.id.tv_down_fail);
        successText = (TextView) findViewById(R.id.tv_down_success);
        downingListText = (TextView) findViewById(R.id.tv_downing_list);
        FontUtils.applyFont(getAssets(), titleView, downingText, progressText, progressText, retryButton);
        // Null when the intent has no such extra, and then upgradeList stays null and no heading
        // is set.
        selectedInfos = (ArrayList<DownloadFwSelectInfo>) getIntent().getSerializableExtra("listDownloadFwSelectInfo");
        // Reset here, but firstClick still lets the first retry tap through even within a second
        // of opening.
        lastClickTime = System.currentTimeMillis();
        refreshDownloadViews();
        refreshDownState();
    }

    @Override
    protected void setupWindow() {
        // Keeps the screen on while a download may be running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    public String getUpgradeNames() {
        StringBuffer stringBuffer = new StringBuffer();
        if (upgradeList != null && upgradeList.size() > 0) {
            for (UpfirewareDto upgradeItem : upgradeList) {
                // Names are joined with "、" and the trailing one is removed: [A, B] gives "A、B",
                // and an empty or null list gives "".
                stringBuffer.append(upgradeItem.getSysName() + "、");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    public String getFailedNames() {
        StringBuilder failedName = new StringBuilder();
        List<UpfirewareDto> fwList = FirmwareListHolder.getFirmwareList();
        if (fwList != null && fwList.size() > 0) {
            for (UpfirewareDto upgradeItem : FirmwareListHolder.getFirmwareList()) {
                // Only items marked "1" are listed; for A "1", B "0", C "1" this returns "A、C".
                if ("1".equals(upgradeItem.getDownResult())) {
                    failedName.append(upgradeItem.getSysName()).append("、");
                }
            }
        }
        if (failedName.length() > 0) {
            failedName.deleteCharAt(failedName.length() - 1);
        }
        return failedName.toString();
    }

    public String getSuccessNames() {
        StringBuilder successName = new StringBuilder();
        List<UpfirewareDto> fwList = FirmwareListHolder.getFirmwareList();
        if (fwList != null && fwList.size() > 0) {
            for (UpfirewareDto upgradeItem : FirmwareListHolder.getFirmwareList()) {
                // The mirror of getFailedNames, using "0": for A "1", B "0" it returns "B".
                if ("0".equals(upgradeItem.getDownResult())) {
                    successName.append(upgradeItem.getSysName()).append("、");
                }
            }
        }
        if (successName.length() > 0) {
            successName.deleteCharAt(successName.length() - 1);
        }
        return successName.toString();
    }

    public boolean isNetworkAvailable() {
        HostReachability reachability = new HostReachability(android.net.Uri.parse(HostConstants.HostURL).getHost());
        // The host of HostURL is looked up on a separate thread, and the caller waits at most 500
        // ms for it.
        reachability.start();
        try {
            reachability.join(500);
        } catch (Exception e) {

        }
        String hostAddress = reachability.getHostAddress();
        // Returns true only if an address is there after the wait, so a lookup slower than 500 ms
        // counts as no network. Because this runs from a click, the UI thread waits too.
        if (hostAddress != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops progress callbacks from reaching this destroyed screen.
        presenter.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes the screen. It neither changes the shared state nor stops the
            // started service.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * **************************************************************************************************************************************************************
     * 下载事件处理
     */
    @Override
    public void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindeNewFwDownActivity.this.finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownFwService.getState().equals(DownFwService.DownState.Finish)) {
                    finish();
                } else if (DownFwService.getState().equals(DownFwService.DownState.Downing)) {
                    // Tapping during a download records StopDown in the shared state before the
                    // screen closes.
                    DownFwService.setState(DownFwService.DownState.StopDown);
                    finish();
                } else {
                    // Checked before the debounce, so a tap while offline does not reset the
                    // one-second window.
                    if (!isNetworkAvailable()) {
                        ToastUtils.show(FindeNewFwDownActivity.this, getString(R.string.host_down_net_exception), Toast.LENGTH_SHORT);
                        return;
                    }
                    // If the first tap comes at 0 ms, a tap at 600 ms is ignored and a tap at 1200
                    // ms is accepted.
                    if (System.currentTimeMillis() - lastClickTime < 1000 && !firstClick) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    firstClick = false;
                    downloadStarted = true;
                    downingText.setVisibility(View.VISIBLE);
                    // The service's shared task counter is reset before each new start.
                    DownFwService.checkingTaskCount = 0;
                    serviceIntent = new Intent(FindeNewFwDownActivity.this, DownFwService.class);
                    // The service receives the same selection this screen was opened with.
                    serviceIntent.putExtra("listDownloadFwSelectInfo", (Serializable) selectedInfos);
                    startService(serviceIntent);
                    refreshDownloadViews();
                    downingListText.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    failText.setText("");
                    failText.setVisibility(View.GONE);
                    successText.setVisibility(View.GONE);
                }
            }
        });
        //  下载线程
        if (DownFwService.getState().equals(DownFwService.DownState.UnStart)) {
            DownFwService.checkingTaskCount = 0;
            serviceIntent = new Intent(this, DownFwService.class);
            serviceIntent.putExtra("listDownloadFwSelectInfo", (Serializable) selectedInfos);
            startService(serviceIntent);
        }
    }

    @Override
    public void onDownloadState(DownFwService.DownState state, int progress, String fwName) {
        currentFwName = fwName;
        // progress is a percentage. At 100 the service is stopped and the state becomes
        // Finish, so refreshDownState below shows the result screen.
        if (state == DownFwService.DownState.Downing) {
            // The callback's state is copied into the shared state that refreshDownState and the
            // click handler read.
            DownFwService.setState(DownFwService.DownState.Downing);
            if (downloadStarted) {
                downloadStarted = false;
            }
            progressBar.setProgress(progress);
            if (progress == 100) {
                stopDownService();
                DownFwService.setState(DownFwService.DownState.Finish);
            } else {
                // Shows the formatted heading plus " 45%" for progress 45.
                String msg = String.format(context.getString(R.string.host_downing_firmware), currentFwName) + " " + progress + "%";
                downingText.setText(msg);
                downingText.setVisibility(View.VISIBLE);
                // When HostConstants.isForceUpdate reports a forced update, the stop button is
                // hidden so the download cannot be stopped here.
                if (HostConstants.isForceUpdate(FirmwareListHolder.getFirmwareList())) {
                    retryButton.setVisibility(View.INVISIBLE);
                } else {
                    retryButton.setText(R.string.host_try_down_fwname_stop);
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (state == DownFwService.DownState.DownFail) {
            DownFwService.setState(DownFwService.DownState.DownFail);
            // The service is stopped once the state is DownFail, so refreshDownState shows the
            // failure screen.
            stopDownService();
        } else if (state == DownFwService.DownState.StopDown) {
            DownFwService.setState(DownFwService.DownState.StopDown);
            // Unlike the Downing text, there is no space before the percentage here, for example
            // "…37%".
            String msg = String.format(context.getString(R.string.host_downing_firmware), currentFwName) + String.valueOf(progress) + "%";
            downingText.setText(msg);
        }
        refreshDownState();
        // refreshDownState hides downingText and the button for StopDown, so both are shown again
        // here, with the button offering a retry.
        if (state == DownFwService.DownState.StopDown) {
            downingText.setVisibility(View.VISIBLE);
            retryButton.setText(R.string.host_try_down_fwname_again);
            retryButton.setVisibility(View.VISIBLE);
        }
    }
}
