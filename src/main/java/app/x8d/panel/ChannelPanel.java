/*
 * Shows the image-transmission channel settings, which are inflated from a ViewStub, and keeps the
 * selected frequency point in step with the aircraft. bindView must run before initViews, which
 * wires the tab and sweep listeners and does nothing while channelView is null. Each onResume asks
 * SecondarySender for the current band and frequency. The reply stores the band in channel and
 * selects the matching frequency tab, and a later tab choice sends that band with the new
 * frequency index. The frequency tabs are enabled only while the relay is connected and the
 * aircraft is not flying.
 */
package app.x8d.panel;

import android.view.View;
import android.view.ViewStub;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.FrequencySweepView;
import com.briritor.app.x8d.widget.X8TabHost;

import app.ack.AckBandFrequency;
import app.base.KeyValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.control2.SecondarySender;
import app.core2.DroneHub;
import app.ui.panel.BasePanel;

public class ChannelPanel extends BasePanel implements View.OnClickListener {

    private View channelView;
    private X8TabHost decodeTypeTabs;
    private X8TabHost channelModeTabs;
    private X8TabHost fpvFrequencyTabs;
    private FrequencySweepView frequencySweep;

    private CommandSender controller;
    /**
     * 当前频段
     */
    private byte channel = 5;

    ChannelPanel(View contentView) {
        super(contentView);
    }

    private void bindChannelState() {
        SecondarySender.getInstance().requestBandFrequency(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // A failed request leaves both channel and the selected tab unchanged.
                if (result.success) {
                    AckBandFrequency ackBandFrequency = (AckBandFrequency) data;
                    channel = ackBandFrequency.getBand();
                    fpvFrequencyTabs.setSelect(ackBandFrequency.getFrequency());
                }
            }
        });
    }

    /**
     * 设置图传的编码格式
     */
    private static void onDecodeTypeChanged(int index, String text, int lastIndex) {
        // Reselecting the current tab posts nothing.
        if (index == lastIndex) {
            return;
        }
        // Subscribers receive a boolean that is true only for tab index 1, so index 0 and any
        // other index both post false.
        org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8_change_decode_type", index == 1));
    }

    private static void onChannelModeChanged(int index, String text, int lastIndex) {
    }

    private static void onFrequencyChosen(int progress) {
    }

    /**
     * 设置频点的结果回调
     */
    private static void onChannelSet(CmdResult result, Object data) {
    }


    /**
     * 频率点点击回调
     */
    private void onFpvFrequencySelected(int index, String text, int lastIndex) {
        if (index == lastIndex) {
            return;
        }
        // The tab index is narrowed to a byte and sent as the frequency value; for example, tab 3
        // with channel 5 sends band 5, frequency 3.
        SecondarySender.getInstance().setBandFrequency(this.channel, (byte) index, (result, data) -> onChannelSet(result, data));
    }


    @Override
    public void initViews() {
        if (channelView == null) {
            return;
        }
        this.decodeTypeTabs.setOnSelectListener((index,  text,  lastIndex) ->  onDecodeTypeChanged(index,  text,  lastIndex));
        this.channelModeTabs.setOnSelectListener((index, text, lastIndex) -> onChannelModeChanged(index, text, lastIndex));
        this.frequencySweep.setOnFrequencyChoosedListener(progress -> onFrequencyChosen(progress));
        this.fpvFrequencyTabs.setOnSelectListener((int index, String text, int lastIndex) -> onFpvFrequencySelected(index, text, lastIndex));
    }

    @Override
    public void onStop() {
        if (channelView == null) {
            return;
        }
        channelView.setVisibility(View.GONE);
        readyFlag = false;
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Flying takes precedence, so the frequency tabs stay disabled even when the relay is
        // connected.
        if (DroneHub.getInstance().getAircraft().isFlying()) {
            this.fpvFrequencyTabs.setEnabled(false);
        } else {
            this.fpvFrequencyTabs.setEnabled(connected);
        }
    }

    @Override
    public void onResume() {
        channelView.setVisibility(View.VISIBLE);
        channelModeTabs.setEnabled(true);
        // Reading the state on each resume refreshes channel before the user can pick a frequency.
        bindChannelState();
    }

    public void setController(CommandSender controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void bindView(View contentView) {
        //图传设置项布局的ViewStub
        ViewStub viewStub = contentView.findViewById(R.id.stub_channel_item);
        //加载该布局
        View channelItem = viewStub.inflate();
        // Root view that onStop hides and onResume shows; initViews and onStop treat null as not
        // yet bound.
        channelView = channelItem.findViewById(R.id.x8_rl_main_channel_item);
        //解码类型的TabHost
        this.decodeTypeTabs = channelItem.findViewById(R.id.th_decode_type);
        //频率模式的TabHost
        this.channelModeTabs = channelItem.findViewById(R.id.th_setting_channel_mode);
        //频率滑动视图
        this.frequencySweep = channelItem.findViewById(R.id.frequencySweepView);
        //频率点的切换
        this.fpvFrequencyTabs = channelItem.findViewById(R.id.th_fpv_frequency);
    }
}
