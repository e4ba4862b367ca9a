/*
 * Shows the remote controller's stick layout and lets the user switch between three stick modes.
 * Screen indexes 0, 1 and 2 correspond to controller values 2, 1 and 3. On each resume,
 * syncRockerMode reads the controller value and converts it back, and setRockerMode redraws the
 * tab, both stick images and the eight direction labels for an index. Choosing another tab opens a
 * confirmation dialog. Its ModeSwitchCallback writes the new mode, and its ModeWriteCallback
 * applies it on success or restores currentMode on failure; cancelling also restores currentMode.
 * bindView inflates the layout and calls initViews itself.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabItem;

import app.ack.AckGetRcMode;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.ui.panel.IndexCallback;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;

public class RockerModePanel extends ToggleablePanel implements View.OnClickListener {

    private Context context;

    //返回按钮，摇杆模式
    private ImageView returnButton;
    private X8TabItem rockerSwitch;

    //遥控器放大图，分左右
    private ImageView leftRockerImage;
    private ImageView rightRockerImage;
    //左侧摇杆说明分为：左右上下（4个方向）
    private TextView leftSideLeftText;
    private TextView leftSideRightText;
    private TextView leftSideUpText;
    private TextView leftSideDownText;
    //右侧摇杆说明分为：左右上下（4个方向）
    private TextView rightSideLeftText;
    private TextView rightSideRightText;
    private TextView rightSideUpText;
    private TextView rightSideDownText;

    /**
     * Package-private, like currentMode and modeListener, because ModeSwitchCallback and
     * ModeWriteCallback read it; syncRockerMode does nothing while it is null.
     */
    CommandSender rcController;
    /**
     * Screen index, from 0 to 2, last applied by setRockerMode; it is 0 until a sync or a switch
     * changes it.
     */
    int currentMode = 0;
    IndexCallback modeListener;
    /**
     * Notified through onRelease when the return button closes the panel.
     */
    private MediaCallback listener;

    public RockerModePanel(View itemRoot, IndexCallback modeListener) {
        super(itemRoot);
        this.modeListener = modeListener;
    }

    private void syncRockerMode() {
        if (rcController != null) {
            rcController.requestRcMode(new ResultCallback<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetRcMode ackGetRcMode) {
                    if (cmdResult.isSuccess()) {
                        //遥控器模式值转换为界面模式序号
                        switch (ackGetRcMode.getMode()) {
                            case 1:
                                setRockerMode(1);
                                break;
                            case 2:
                                setRockerMode(0);
                                break;
                            case 3:
                                setRockerMode(2);
                                break;
                        }
                    }
                }
            });
        }
    }

    //点击模式修改来改变遥控器外观模式
    final void setRockerMode(int mode) {
        // currentMode is assigned before setSelect, so if the tab reports this selection back to
        // the listener in initViews, the index matches and no dialog opens. The index is also
        // passed as the image level of both stick images.
        this.currentMode = mode;
        this.rockerSwitch.setSelect(mode);
        this.leftRockerImage.setImageLevel(mode);
        this.rightRockerImage.setImageLevel(mode);
        // Mode 0 puts turn and forward/back on the left stick and sideways and up/down on the
        // right. Mode 1 moves up/down to the left stick and forward/back to the right. Mode 2
        // swaps the turn and sideways labels of mode 0.
        switch (mode) {
            case 0:
                this.leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                this.leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                this.leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                this.leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                this.rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                this.rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                this.rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                this.rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                return;
            case 1:
                this.leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                this.leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                this.leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                this.leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                this.rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                this.rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                this.rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                this.rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                return;
            case 2:
                this.leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                this.leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                this.leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                this.leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                this.rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                this.rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                this.rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                this.rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                return;
            // An index outside 0 to 2 still updates currentMode, the tab and the images, but
            // leaves the labels as they were.
            default:
                return;
        }
    }

    @Override
    public void initViews() {
        // contentGroup is set in bindView, so listeners are attached only after binding.
        if (contentGroup != null) {
            returnButton.setOnClickListener(this);
            rockerSwitch.setOnSelectListener(new X8TabItem.OnSelectListener() {
                @Override
                public void onSelect(int index, String text) {
                    // Reselecting the current mode opens no dialog.
                    if (index == currentMode) {
                        return;
                    }
                    confirmModeSwitch(index);
                }
            });
        }
    }

    @Override
    public void onStop() {
        this.readyFlag = false;
        this.contentGroup.setVisibility(View.GONE);
        onHide();
    }

    public void onHide() {
    }

    @Override
    public void onResume() {
        this.readyFlag = true;
        this.contentGroup.setVisibility(View.VISIBLE);
        syncRockerMode();
        onShow();
        // readyFlag is set to true above first, so the relay state is applied now; calls made
        // while the panel was stopped were skipped.
        this.updateSwitchEnabled(this.isRelayConnected);
    }

    public void updateSwitchEnabled(boolean enabled) {
        // Applies only when the panel is bound and shown; the non-short-circuit & still evaluates
        // both sides. A disabled switch is drawn at 40% opacity.
        if (this.rockerSwitch != null & this.readyFlag) {
            this.rockerSwitch.setEnabled(enabled);
            this.rockerSwitch.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public void onRelayChanged(boolean connected) {

    }

    /**
     * 用于监听摇杆面倍是否消失
     */
    public void setListener(MediaCallback listener) {
        this.listener = listener;
    }

    public void setController(CommandSender controller) {
        this.rcController = controller;
    }

    //改变模式
    public void confirmModeSwitch(int mode) {
        // The dialog carries the requested index; the tab is reset to a mode only when one of the
        // dialog's callbacks calls setRockerMode.
        DoubleButtonDialog dialog = new DoubleButtonDialog(
                rootView.getContext(), getText(R.string.x8_rc_setting_model_dialog_title),
                getText(R.string.x8_rc_setting_model_dialog_content),
                new ModeSwitchCallback(this, mode));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_return) {
            // Closing hides the panel before the listener is told.
            onStop(); //关闭摇杆面倍
            if (listener != null) {
                listener.onRelease();
            }
        }
    }


    //绑定遥控器摇杆面倍
    @Override
    public void bindView(View contentView) {
        // With attachToRoot set to true, inflate returns the given root, so contentGroup is
        // contentView itself and the lookups below search all of it.
        contentGroup = LayoutInflater.from(contentView.getContext()).inflate(
                R.layout.x8d_main_rc_item_rocker_mode, ((ViewGroup) contentView), true
        );
        returnButton = contentGroup.findViewById(R.id.img_return);
        rockerSwitch = contentGroup.findViewById(R.id.th_switch_rockers);
        leftRockerImage = contentGroup.findViewById(R.id.img_rocker_left);
        rightRockerImage = contentGroup.findViewById(R.id.img_rocker_right);
        leftSideLeftText = contentGroup.findViewById(R.id.tv_left_side_left);
        leftSideRightText = contentGroup.findViewById(R.id.tv_left_side_right);
        leftSideUpText = contentGroup.findViewById(R.id.tv_left_side_up);
        leftSideDownText = contentGroup.findViewById(R.id.tv_left_side_down);
        rightSideLeftText = contentGroup.findViewById(R.id.tv_right_side_left);
        rightSideRightText = contentGroup.findViewById(R.id.tv_right_side_right);
        rightSideUpText = contentGroup.findViewById(R.id.tv_right_side_up);
        rightSideDownText = contentGroup.findViewById(R.id.tv_right_side_down);
        context = contentGroup.getContext();
        // Listeners are wired here, right after the views are found.
        initViews();
    }

}
