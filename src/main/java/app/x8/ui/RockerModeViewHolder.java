/*
 * Lets the user view and change the remote controller's stick mode, with three choices on a tab
 * row and stick diagrams labelled for each direction. The device reports modes 1, 2 and 3, which
 * map to tab indexes 1, 0 and 2; observeRockerMode converts device code to tab, and
 * confirmRockerMode converts back. A tab pick opens a confirm dialog, and only a successful set
 * command moves the tab, diagrams and labels, while cancel or failure redraws the previous mode.
 * bindView inflates the layout into the given view and then calls initViews; onDestroy shows the
 * panel and queries the current mode, and onHide hides it.
 */
package app.x8.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabItem;

import app.callbacks.IndexCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.ack.AckGetRcMode;

/**
 * 遥控器摇杆模式切换面板。
 */
public class RockerModeViewHolder extends ViewGroupPanel implements View.OnClickListener {

    CommandSender rockerPresenter;
    /**
     * Tab index of the last applied mode, 0 at start. It changes only in applyRockerMode, so the
     * dialog callbacks can restore it.
     */
    int rockerMode = 0;
    /**
     * Receives the device code, not the tab index, after a successful change.
     */
    IndexCallback modeListener;
    private ImageView returnButton;
    private X8TabItem rockerSwitch;
    private Context context;
    private ImageView leftRockerImage;
    private ImageView rightRockerImage;
    private TextView leftSideLeftText;
    private TextView leftSideRightText;
    private TextView leftSideUpText;
    private TextView leftSideDownText;
    private TextView rightSideLeftText;
    private TextView rightSideRightText;
    private TextView rightSideUpText;
    private TextView rightSideDownText;
    private QuadActionCallback rockerListener;

    public RockerModeViewHolder(View view, IndexCallback listener) {
        super(view);
        this.modeListener = listener;
    }

    private void observeRockerMode() {
        if (rockerPresenter != null) {
            rockerPresenter.getRcMode(new ResultCallback<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult result, AckGetRcMode data) {
                    if (result.isSuccess()) {
                        // Device codes other than 1, 2 and 3 leave the panel unchanged.
                        int rcMode = data.getMode();
                        switch (rcMode) {
                            case 1:
                                applyRockerMode(1);
                                break;
                            case 2:
                                applyRockerMode(0);
                                break;
                            case 3:
                                applyRockerMode(2);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 按摇杆模式刷新图示与各方向说明。
     *
     * @param mode 界面上的模式序号
     */
    final void applyRockerMode(int mode) {
        // Every mode, unknown ones included, updates the stored index, the tab and both image
        // levels; only 0, 1 and 2 rewrite the eight direction labels.
        rockerMode = mode;
        rockerSwitch.setSelect(mode);
        leftRockerImage.setImageLevel(mode);
        rightRockerImage.setImageLevel(mode);
        switch (mode) {
            // Tab 0: the left stick turns and moves forward or back, and the right stick moves
            // sideways and up or down.
            case 0:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
            // Tab 1 swaps the forward/back labels of tab 0 with its up/down labels between the two
            // sticks.
            case 1:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                break;
            // Tab 2 swaps the turn labels of tab 0 with its sideways labels between the two
            // sticks.
            case 2:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // Returns when bindView has not set groupView.
        if (this.groupView == null) {
            return;
        }
        returnButton.setOnClickListener(this);
        rockerSwitch.setOnSelectListener(new X8TabItem.OnSelectListener() {

            @Override
            public void onSelect(int index, String textCn) {
                // Tapping the mode already applied opens no dialog.
                if (index == rockerMode) {
                    return;
                }
                confirmRockerMode(index);
            }
        });
    }

    @Override
    public void onHide() {
        // Subclasses can override onHiddenExtra to act after the panel is gone.
        this.visible = false;
        this.groupView.setVisibility(View.GONE);
        onHiddenExtra();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onDestroy() {
        // Visible is set first because setRockerEnabled acts only on a visible panel; the device
        // query answers later and then redraws the mode.
        this.visible = true;
        this.groupView.setVisibility(View.VISIBLE);
        observeRockerMode();
        refreshState();
        setRockerEnabled(isLinked);
    }

    /**
     * 隐藏后的附加处理，默认为空。
     */
    public void onHiddenExtra() {
    }

    public void setRockerEnabled(boolean isConnect) {
        // The non-short-circuit & evaluates both sides. The switch changes only when it exists and
        // the panel is visible, and it is dimmed to 40% while disconnected.
        if (rockerSwitch != null & visible) {
            rockerSwitch.setEnabled(isConnect);
            rockerSwitch.setAlpha(isConnect ? 1.0f : 0.4f);
        }
    }

    public void setRockerListener(QuadActionCallback rockerListener) {
        this.rockerListener = rockerListener;
    }

    public void setRockerPresenter(CommandSender rockerPresenter) {
        this.rockerPresenter = rockerPresenter;
    }

    public void confirmRockerMode(int mode) {
        new CustomDoubleDialog(rootView.getContext(), getTextById(R.string.x8_rc_setting_model_dialog_title), getTextById(R.string.x8_rc_setting_model_dialog_content), new CustomDoubleDialog.ButtonClickListener() {

            @Override
            public void onRightClick() {
                // Maps the tab back to the device code: 0 to 2, 1 to 1, 2 to 3, and anything else
                // to 0.
                byte rc;
                switch (mode) {
                    case 0:
                        rc = (byte) 2;
                        break;
                    case 1:
                        rc = (byte) 1;
                        break;
                    case 2:
                        rc = (byte) 3;
                        break;
                    default:
                        rc = (byte) 0;
                        break;
                }
                rockerPresenter.setRcMode(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.isSuccess()) {
                            applyRockerMode(mode);
                            if (modeListener != null) {
                                // The listener gets the device code rc, so choosing tab 0 reports
                                // 2.
                                modeListener.onIndexChanged(rc);
                            }
                            if (rockerPresenter != null) {
                                // A follow-up query whose reply is ignored.
                                rockerPresenter.getRcMode(new ResultCallback<AckGetRcMode>() {
                                    @Override
                                    public void onResult(CmdResult result, AckGetRcMode data) {
                                    }
                                });
                            }
                        } else {
                            applyRockerMode(rockerMode); // 设置失败时恢复切换前的状态。
                        }
                    }
                }, rc); // 发送切换摇杆模式命令，结果返回后再刷新界面。
            }

            @Override
            public void onLeftClick() {
                applyRockerMode(rockerMode); // 取消时恢复切换前的摇杆模式。
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        // The return arrow hides the panel first, then notifies rockerListener through onFourth.
        if (view.getId() == R.id.img_return) {
            onHide();
            if (rockerListener != null) {
                rockerListener.onFourth();
            }
        }
    }

    @Override
    public void bindView(View view) {
        // With attachToRoot true, inflate returns the given parent view, so groupView is that
        // parent and the lookups below search the inflated children inside it.
        this.groupView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_rc_item_rocker_mode, (ViewGroup) view, true);
        returnButton = (ImageView) this.groupView.findViewById(R.id.img_return);
        rockerSwitch = (X8TabItem) this.groupView.findViewById(R.id.th_switch_rockers);
        leftRockerImage = (ImageView) this.groupView.findViewById(R.id.img_rocker_left);
        rightRockerImage = (ImageView) this.groupView.findViewById(R.id.img_rocker_right);
        leftSideLeftText = (TextView) this.groupView.findViewById(R.id.tv_left_side_left);
        leftSideRightText = (TextView) this.groupView.findViewById(R.id.tv_left_side_right);
        leftSideUpText = (TextView) this.groupView.findViewById(R.id.tv_left_side_up);
        leftSideDownText = (TextView) this.groupView.findViewById(R.id.tv_left_side_down);
        rightSideLeftText = (TextView) this.groupView.findViewById(R.id.tv_right_side_left);
        rightSideRightText = (TextView) this.groupView.findViewById(R.id.tv_right_side_right);
        rightSideUpText = (TextView) this.groupView.findViewById(R.id.tv_right_side_up);
        rightSideDownText = (TextView) this.groupView.findViewById(R.id.tv_right_side_down);
        // initViews runs last, once every view field is set.
        context = this.groupView.getContext();
        initViews();
    }
}
