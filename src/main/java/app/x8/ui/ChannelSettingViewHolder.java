/*
 * Runs the channel and image-transmission settings panel, which shows the link band, an auto or
 * manual channel mode, a frequency sweep chart and two tab rows for transmission mode and figure
 * quality. Each tab pick sends a command through one of three senders: the CommandSender for
 * transmission, the PhotoController for channel mode and manual channel, and the SdkCommandSender
 * singleton for figure quality. The tabs are reset when a send fails, or held back until it
 * succeeds. Link and sweep data arrive through onData, which stores them in fields and posts
 * message 1 or 2 to a main-looper Handler that redraws the views. onDestroy shows the panel and
 * registers this object with the controller, onHide hides it and detaches, and bindView must run
 * before both because they use the views it looks up.
 */
package app.x8.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.FrequencySweepView;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.Arrays;

import app.util2.AppLog;

import app.callback.CmdResult;
import app.callback.DataCallback;
import app.callbacks.BaseViewController;
import app.control2.PhotoController;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;

import app.ack.AckFpvMode;
import app.ack.Ar8020LinkDeviceInfo;
import app.ack.AR8020Message;
import app.ack.CameraStateAdvAck;

import app.core2.DroneHub;

/**
 * 频段与图传设置面板：图传模式、信道模式、扫频图与画质选择。
 */
public class ChannelSettingViewHolder extends BaseViewController implements View.OnClickListener, DataCallback {

    private View channelLayout;
    private X8TabHost transmissionTabs;
    private X8TabHost channelModeTabs;
    private X8TabHost figureQualityTabs;
    private FrequencySweepView frequencySweepView;
    private TextView transmissionTipText;
    private CommandSender presenter;
    private PhotoController channelController;
    private TextView frequencyBandText;
    /**
     * Last link info from onData; handler message 1 reads it, and that message is posted only
     * after this field is set.
     */
    private Ar8020LinkDeviceInfo channelStatus;
    /**
     * Last sweep message; in message 1 its header marks the selected channel, and that step is
     * skipped while this is still null.
     */
    private AR8020Message spectrumData;
    /**
     * Latest sweep energy for 168 channels. It is written in onData and read by the handler, and
     * both hold this array's lock while doing so.
     */
    private final int[] spectrumValues = new int[168];
    /**
     * True while the channel mode is auto; manual chart picks are dropped while it holds.
     */
    private boolean autoFrequency = true;
    /** 将数据回调切换到主线程更新界面。 */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 follows new link info and message 2 follows new sweep data; other codes
            // are ignored.
            switch (msg.what) {
                case 1:
                    // Band 1 shows 2.4GHz and band 2 shows 5.8GHz; any other band leaves the
                    // previous text on screen.
                    if (channelStatus.getBand() == 1) {
                        frequencyBandText.setText("2.4GHz");
                    } else if (channelStatus.getBand() == 2) {
                        frequencyBandText.setText("5.8GHz");
                    }
                    // Hop mode 1 means manual, so tab 1 is selected and chart picks are enabled;
                    // any other value selects auto on tab 0.
                    if (channelStatus.getItHopMode() == 1) {
                        channelModeTabs.setSelect(1);
                        frequencySweepView.setAuto(false); // 调用修改 UI。
                        autoFrequency = false;
                    } else {
                        channelModeTabs.setSelect(0);
                        frequencySweepView.setAuto(true); // 调用修改 UI。
                        autoFrequency = true;
                    }
                    if (spectrumData != null) {
                        int header = spectrumData.getHeader();
                        frequencySweepView.setSelectedChannel(header); // 调用修改 UI。
                    }
                    break;
                case 2:
                    int quality = channelController.getQuality();
                    frequencySweepView.setFocusedChannel(quality); // 调用修改 UI。
                    short[] energyValues = channelController.getQualityValues();
                    if (energyValues != null) {
                        // Eight sweep slots per quality value, so 21 values copy the first 168
                        // slots.
                        int size = energyValues.length * 8;
                        int[] value = new int[size];
                        // Copying under the lock stops onData from overwriting the array midway,
                        // and the chart gets its own copy.
                        synchronized (spectrumValues) {
                            System.arraycopy(spectrumValues, 0, value, 0, size); // 取已接收的扫频能量值。
                        }
                        frequencySweepView.setData(value, energyValues); // 调用修改 UI。
                    }
                    break;
            }
        }
    };

    ChannelSettingViewHolder(View view) {
        super(view);
    }

    /**
     * A tap on the tab already shown is ignored. Otherwise the tip changes at once and the mode is
     * sent, with the old index passed along so a failed send can restore it.
     */
    private void onTransmissionSelected(int index, String textCn, int currentIndex) {
        if (index == currentIndex) return;
        if (index == 0) {
            transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_fluent_tip));
        } else {
            transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_quality_tip));
        }
        sendTransmission(index, currentIndex);
    }

    /**
     * Tab 0 is auto and sends 1 to the controller, and tab 1 is manual and sends 0. The chart's
     * auto flag is updated even when no controller is set.
     */
    private void onChannelModeSelected(int index, String textCn, int currentIndex) {
        if (index == currentIndex) return;
        if (index == 0) {
            autoFrequency = true;
            if (channelController != null) {
                channelController.setQualityByte((byte) 1, this);
            }
        } else {
            autoFrequency = false;
            if (channelController != null) {
                channelController.setQualityByte((byte) 0, this);
            }
        }
        frequencySweepView.setAuto(autoFrequency);
    }

    /**
     * A chart pick is sent as the manual channel only in manual mode and only when a controller is
     * set.
     */
    private void onFrequencyChosen(int pos) {
        if (autoFrequency) return;
        if (channelController != null) {
            channelController.setQualityInt(pos, this);
        }
    }

    /**
     * Runs when the quality command answers. Only success moves the tab and stores the index under
     * figure_quality_key, which onDestroy reads back.
     */
    private void onFigureQualitySaved(int index, CmdResult result, Object data) {
        if (result.isSuccess()) {
            figureQualityTabs.setSelect(index);
            SPStoreManager.getInstance().saveInt("figure_quality_key", index);
        }
    }

    /**
     * Keeps the tab on the current index until the command succeeds. Tab 0 sends 1 and any other
     * tab sends 0, with 1280 and 720 as the other two arguments.
     */
    private void onFigureQualitySelected(int index, String textCn, int currentIndex) {
        figureQualityTabs.setSelect(currentIndex);
        int sendValue = (index == 0) ? 1 : 0;
        SdkCommandSender.getInstance().sendThreeIntCommand(sendValue, 1280, 720, (result, data) -> onFigureQualitySaved(index, result, data));
    }

    /**
     * A failed query changes nothing. Otherwise mode 0 shows the fluent tip, any other mode shows
     * the quality tip, and the tab row selects the reported mode.
     */
    private void onTransmissionLoaded(CmdResult cmdResult, AckFpvMode ack) {
        if (cmdResult.success) {
            int mode = ack.getMode();
            if (mode == 0) {
                transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_fluent_tip));
            } else {
                transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_quality_tip));
            }
            transmissionTabs.setSelect(mode);
        }
    }

    /**
     * Here index is the tab shown before the tap. On failure the tab and tip go back to it; on
     * success the new selection stays.
     */
    private void onTransmissionSet(int index, CmdResult cmdResult, Object data) {
        if (!cmdResult.success) {
            transmissionTabs.setSelect(index);
            if (index == 0) {
                transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_fluent_tip));
            } else {
                transmissionTipText.setText(getTextById(R.string.x8_channel_setting_transmission_quality_tip));
            }
        }
    }

    /**
     * Both loading and sending are skipped silently when no CommandSender has been set.
     */
    private void loadTransmission() {
        if (presenter != null) {
            presenter.getFpvMode((result, ack) -> onTransmissionLoaded(result, ack));
        }
    }

    /**
     * Sends the chosen index as the mode byte and carries currentIndex to the callback for
     * rollback.
     */
    private void sendTransmission(final int value, int currentIndex) {
        if (presenter != null) {
            presenter.setFpvMode((byte) value, (result, data) -> onTransmissionSet(currentIndex, result, data));
        }
    }

    @Override
    public void initViews() {
        // Without a bound layout there are no views to wire.
        if (channelLayout == null) {
            return;
        }
        transmissionTabs.setOnSelectListener((i, s, cur) -> onTransmissionSelected(i, s, cur));
        channelModeTabs.setOnSelectListener((i, s, cur) -> onChannelModeSelected(i, s, cur));
        frequencySweepView.setOnFrequencyChoosedListener(pos -> onFrequencyChosen(pos));
        figureQualityTabs.setOnSelectListener((i, s, cur) -> onFigureQualitySelected(i, s, cur));
    }

    /**
     * 接收链路信息与扫频数据，交给主线程刷新。
     */
    @Override
    public void onData(Object data) {
        // Only two data types are handled. The posted messages carry no payload, so the handler
        // reads the newest fields, and several posts before it runs all redraw the same latest
        // data.
        if (data instanceof Ar8020LinkDeviceInfo) {
            channelStatus = (Ar8020LinkDeviceInfo) data;
            messageHandler.sendEmptyMessage(1);
            AppLog.info("ar1002", "==== ar8020Message is: " + channelStatus);
        } else if (data instanceof AR8020Message) {
            synchronized (spectrumValues) {
                // Copies all 168 energy values into the shared array under its lock.
                for (int i = 0; i < 168; i++) {
                    spectrumData = (AR8020Message) data;
                    spectrumValues[i] = spectrumData.getSweepEnergy()[i];
                }
            }
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onHide() {
        // Returns early when bindView has not run.
        if (channelLayout == null) return;
        channelLayout.setVisibility(View.GONE);
        this.visible = false;
        // Undoes the setup from onDestroy: it clears the listener, sends 0 through setQualityAlt
        // and shuts the controller down.
        if (this.channelController != null) {
            channelController.registerListener(null);
            channelController.setQualityAlt((byte) 0, null);
            channelController.shutdown();
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Figure quality stays disabled whenever the camera state is 2, and a missing status
        // counts as not 2.
        transmissionTabs.setEnabled(connected);
        CameraStateAdvAck gimbalCoreStatusAck = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (gimbalCoreStatusAck == null || gimbalCoreStatusAck.getState() != 2) {
            figureQualityTabs.setEnabled(connected);
        } else {
            figureQualityTabs.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Fills every sweep slot with -130; onData overwrites all 168 before any message 2 reads
        // them.
        Arrays.fill(spectrumValues, -130);
        // Shows the panel and asks the aircraft for its current transmission mode.
        channelLayout.setVisibility(View.VISIBLE);
        loadTransmission();
        channelModeTabs.setEnabled(true);
        // With a controller set, restores the saved figure quality (0 when none was stored),
        // registers this object as the data listener and sends 1 through setQualityAlt, matching
        // what onHide undoes.
        if (this.channelController != null) {
            channelController.clearState();
            int quality = SPStoreManager.getInstance().getInt("figure_quality_key", 0);
            figureQualityTabs.setSelect(quality);
            channelController.registerListener(ChannelSettingViewHolder.this);
            channelController.setQualityAlt((byte) 1, null);
            channelController.setQualityHandler(null);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void bindView(View view) {
        // The stub can be inflated only once, so bindView must be called a single time.
        View inflateView = ((ViewStub) view.findViewById(R.id.stub_channel_item)).inflate();
        channelLayout = inflateView.findViewById(R.id.x8_rl_main_channel_item);
        transmissionTabs = (X8TabHost) inflateView.findViewById(R.id.th_setting_transmission);
        transmissionTipText = (TextView) inflateView.findViewById(R.id.tv_setting_transmission);
        channelModeTabs = (X8TabHost) inflateView.findViewById(R.id.th_setting_channel_mode);
        frequencySweepView = (FrequencySweepView) inflateView.findViewById(R.id.frequencySweepView);
        frequencyBandText = (TextView) inflateView.findViewById(R.id.tv_frequency_band);
        figureQualityTabs = (X8TabHost) inflateView.findViewById(R.id.figureQualityTabHost);
    }

    /**
     * Must be set before onDestroy; without it, channel mode, manual picks and quality restore are
     * all skipped.
     */
    void setChannelController(PhotoController channelController) {
        this.channelController = channelController;
    }

    public void setPresenter(CommandSender presenter) {
        this.presenter = presenter;
    }
}
