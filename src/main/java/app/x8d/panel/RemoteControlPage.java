/*
 * Remote-controller settings panel. bindView finds the ViewStub and loads the five-key option
 * labels, and the first onResume inflates the stub, wires every button to onClick and restores
 * labels from SPStoreManager. Key buttons do not change settings themselves: onClick hands
 * keyListener a key type code plus the stored index, and applyKeyText is called back with the same
 * code to update a label. The AP-mode tab goes through onTabSelect, showApDialog,
 * SelectConfirmListener and SelectResultCallback, which read and write tabSelected, tabItem and
 * presenter directly. readyFlag is set at the end of onResume and cleared in onStop, and
 * onRelayChanged does nothing while it is false.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.ui.panel.BasePanel;
import app.ui.panel.IndexCallback;
import app.ui.panel.ZoomCallback;

import app.control.PrefKeys;

import app.ui.CheckBoxDialog;

import app.control2.CommandSender;

import app.ack.AckGetRcMode;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.core.AppContextHolder;

import app.core2.DroneHub;

/**
 * 遥控器设置页。
 */
public class RemoteControlPage extends BasePanel implements View.OnClickListener {

    /**
     * Context of the root view given to the constructor; the reset toasts use it.
     */
    private Context viewContext;

    /**
     * Stays null until the first onResume inflates the stub, so it also serves as the inflated
     * flag checked by initViews, onStop and onResume; after inflation it points at the
     * x8_rl_main_rc_item view inside the inflated layout.
     */
    private View contentView;

    private Button btnCalibration, btnRockerMode, btnRcCode;
    private Button btnFiveKeyUp, btnFiveKeyDown, btnFiveKeyLeft, btnFiveKeyRight, btnFiveKeyCenter;
    /**
     * Built on the first showResetDialog call and reused afterwards.
     */
    private DoubleButtonDialog resetDialog;
    private Button btnResetParams;

    private Button btnC3, btnC4, btnC5, btnC6, btnAxu1, btnAxu2;
    /**
     * Package-private, like tabSelected and presenter, because SelectConfirmListener and
     * SelectResultCallback set the tab and tabSelected directly.
     */
    X8TabItem tabItem;
    /**
     * Tab index to go back to when the AP dialog is cancelled or setApMode fails; onRelayChanged
     * also overwrites it from the power state.
     */
    int tabSelected = 0;

    private ViewStub rcItemStub;
    /**
     * Static, so every instance shares it and each bindView reloads it; it must be loaded before
     * refreshButtonLabels or applyKeyText draws a five-key label.
     */
    public static String[] keyOptions;
    /**
     * Null until setPresenter; syncFromDevice returns early without it, and it must be set before
     * a reset or an AP change is confirmed.
     */
    CommandSender presenter;
    /**
     * Receiver for the key, rocker, code and calibration clicks; each of those clicks does nothing
     * while it is null.
     */
    private ZoomCallback keyListener;

    public RemoteControlPage(View root) {
        super(root);
        viewContext = root.getContext();
    }

    /**
     * Handed to keyListener when the rocker button is clicked, so a chosen mode value comes back
     * through updateRockerText.
     */
    private final IndexCallback rockerCallback = this::updateRockerText;

    /**
     * Returns early when the tab index, before the swap below, equals tabSelected, so reselecting
     * the current tab opens no dialog. Example: tab 0 becomes mode 1 and tab 1 becomes mode 0; any
     * other index passes through unchanged. tabSelected itself is updated only in
     * SelectResultCallback after a successful setApMode.
     */
    private void onTabSelect(int newIndex, String text) {
        if (tabSelected == newIndex) return;
        // tab 下标与模式值相反
        if (newIndex == 0) newIndex = 1;
        else if (newIndex == 1) newIndex = 0;
        showApDialog(newIndex);
    }

    /**
     * Asks the device for the rocker mode and shows it with updateRockerText. A null ack leaves
     * the label as it is, and the CmdResult is not consulted. Runs on every onResume and after a
     * successful reset.
     */
    private void syncFromDevice() {
        if (presenter == null) return;
        presenter.requestRockerMode(new ResultCallback<AckGetRcMode>() {
            @Override
            public void onResult(CmdResult result, AckGetRcMode ack) {
                if (ack == null) return;
                updateRockerText(ack.getMode());
            }
        });
    }

    /**
     * Restores each key label from its stored choice index. When nothing is stored, down, left,
     * right and centre default to 1 to 4, and C4, C5 and C6 default to 1, 5 and 2. A stored index
     * at or beyond the array length leaves that label unchanged.
     */
    private void refreshButtonLabels() {
        int up = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyUp);
        if (up < keyOptions.length) btnFiveKeyUp.setText(keyOptions[up]);
        int down = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyDown, 1);
        if (down < keyOptions.length) btnFiveKeyDown.setText(keyOptions[down]);
        int left = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyLeft, 2);
        if (left < keyOptions.length) btnFiveKeyLeft.setText(keyOptions[left]);
        int right = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyRight, 3);
        if (right < keyOptions.length) btnFiveKeyRight.setText(keyOptions[right]);
        int center = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyCentre, 4);
        if (center < keyOptions.length) btnFiveKeyCenter.setText(keyOptions[center]);
        // C3~C6, AXU1, AXU2
        String[] c3arr = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
        int c3 = SPStoreManager.getInstance().getInt("rc_key_c3");
        if (c3 >= 0 && c3 < c3arr.length) btnC3.setText(c3arr[c3]);
        String[] c4arr = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
        int c4 = SPStoreManager.getInstance().getInt("rc_key_c4", 1);
        if (c4 >= 0 && c4 < c4arr.length) btnC4.setText(c4arr[c4]);
        String[] c5arr = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
        int c5 = SPStoreManager.getInstance().getInt("rc_key_c5", 5);
        if (c5 >= 0 && c5 < c5arr.length) btnC5.setText(c5arr[c5]);
        String[] c6arr = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
        int c6 = SPStoreManager.getInstance().getInt("rc_key_c6", 2);
        if (c6 >= 0 && c6 < c6arr.length) btnC6.setText(c6arr[c6]);
        String[] axu1arr = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
        int axu1 = SPStoreManager.getInstance().getInt("rc_key_axu1");
        if (axu1 >= 0 && axu1 < axu1arr.length) btnAxu1.setText(axu1arr[axu1]);
        String[] axu2arr = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
        int axu2 = SPStoreManager.getInstance().getInt("rc_key_axu2");
        if (axu2 >= 0 && axu2 < axu2arr.length) btnAxu2.setText(axu2arr[axu2]);
    }

    /**
     * Sends resetRcParams with argument 1. On success the stored key choices return to their
     * defaults, the labels are redrawn and the rocker mode is read back before the success toast.
     * On failure only the failure toast shows, and stored values stay as they were.
     */
    private void resetParamsOnDevice() {
        presenter.resetRcParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    resetStoredParams();
                    syncFromDevice();
                    X8ToastUtil.showToast(viewContext,
                            viewContext.getString(R.string.x8_rc_reset_params_successd),
                            Toast.LENGTH_LONG);
                } else {
                    X8ToastUtil.showToast(viewContext,
                            viewContext.getString(R.string.x8_rc_reset_params_hint_failed),
                            Toast.LENGTH_LONG);
                }
            }
        }, (byte) 1);
    }

    /**
     * The five-key values match the defaults in refreshButtonLabels and
     * ResetParamsController.saveKeyIndexes. C4, C5 and C6 go back to their defaults 1, 5 and 2;
     * C3, AXU1 and AXU2 are stored as 0.
     */
    private void resetStoredParams() {
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyUp, 0);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyDown, 1);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyLeft, 2);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyRight, 3);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyCentre, 4);
        SPStoreManager.getInstance().saveInt("rc_key_c3", 0);
        SPStoreManager.getInstance().saveInt("rc_key_c4", 1);
        SPStoreManager.getInstance().saveInt("rc_key_c5", 5);
        SPStoreManager.getInstance().saveInt("rc_key_c6", 2);
        SPStoreManager.getInstance().saveInt("rc_key_axu1", 0);
        SPStoreManager.getInstance().saveInt("rc_key_axu2", 0);
        // Redraws the labels at once, so the buttons match the new stored indices without waiting
        // for the next resume.
        refreshButtonLabels();
    }

    /**
     * Opened by the C3, AXU1 and AXU2 buttons in place of the keyListener call the other key
     * buttons make; it shows a title and two tip strings.
     */
    private void showDiyDialog() {
        String title = context.getString(R.string.x8s21_rc_diy);
        String tip1 = context.getString(R.string.x8s21_no_axu_c3);
        String tip2 = context.getString(R.string.x8s21_night_lamp_close);
        new CheckBoxDialog(context, title, tip1, tip2, false, null).show();
    }

    @Override
    public void initViews() {
        // Acts only once the layout exists; onResume calls it right after inflation, so a call
        // before the first onResume installs nothing.
        if (contentView != null) {
            // Selections are routed through onTabSelect, which may open the AP-mode dialog.
            tabItem.setOnSelectListener((newIndex, text) -> onTabSelect(newIndex, text));
        }
    }

    @Override
    public void onStop() {
        // Nothing to hide before the first onResume.
        if (contentView == null) return;
        contentView.setVisibility(View.GONE);
        // Clearing the flag makes onRelayChanged ignore updates while the panel is stopped.
        readyFlag = false;
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Ignored outside the span from the end of onResume to the next onStop.
        if (!readyFlag) return;
        if (tabItem != null) {
            // Both conditions must hold for alpha 1. Example: connected true with isRcConfigurable
            // false gives alpha 0.4 and a disabled tab.
            boolean tabEnabled = connected && DroneHub.getInstance().getAircraft().isRcConfigurable();
            tabItem.setAlpha(tabEnabled ? 1f : 0.4f);
            tabItem.setEnabled(tabEnabled);
        }
        // Disabled only when connected and locked, so with connected false the rocker button stays
        // enabled whatever the lock state.
        boolean rockerModeEnabled = !(connected && DroneHub.getInstance().getAircraft().isRockerModeLocked());
        if (btnRockerMode != null) {
            btnRockerMode.setAlpha(rockerModeEnabled ? 1f : 0.4f);
            btnRockerMode.setEnabled(rockerModeEnabled);
        }
        // Power state 0 selects tab 1 and any other value tab 0. This overwrites tabSelected,
        // which is also the value SelectConfirmListener restores on cancel.
        if (DroneHub.getInstance().getPowerState().getState() != 0)
            tabSelected = 0;
        else
            tabSelected = 1;
        tabItem.setSelect(tabSelected);
        // The reset button follows the same rule as the tab: enabled only when connected and
        // configurable.
        boolean configurable = DroneHub.getInstance().getAircraft().isRcConfigurable();
        boolean isOn = configurable && connected;
        btnResetParams.setEnabled(isOn);
        btnResetParams.setAlpha(isOn ? 1f : 0.4f);
    }

    @Override
    public void onResume() {
        // A ViewStub can be inflated only once, so the views are found and wired only on the first
        // resume; later resumes just show the existing layout.
        if (contentView == null) {
            contentView = rcItemStub.inflate();
            // From here on contentView is the x8_rl_main_rc_item view, and every later lookup
            // searches inside it.
            contentView = contentView.findViewById(R.id.x8_rl_main_rc_item);
            tabItem = contentView.findViewById(R.id.th_ap_module);
            btnCalibration = contentView.findViewById(R.id.btn_rc_calibration);
            btnRockerMode = contentView.findViewById(R.id.btn_rocker_mode);
            btnRcCode = contentView.findViewById(R.id.btn_rc_code);
            btnFiveKeyUp = contentView.findViewById(R.id.btn_five_key_up);
            btnFiveKeyDown = contentView.findViewById(R.id.btn_five_key_down);
            btnFiveKeyLeft = contentView.findViewById(R.id.btn_five_key_left);
            btnFiveKeyRight = contentView.findViewById(R.id.btn_five_key_right);
            btnFiveKeyCenter = contentView.findViewById(R.id.btn_five_key_center);
            btnResetParams = contentView.findViewById(R.id.x8_rc_btn_rest_params);

            btnCalibration.setOnClickListener(this);
            btnRockerMode.setOnClickListener(this);
            btnRcCode.setOnClickListener(this);
            btnFiveKeyUp.setOnClickListener(this);
            btnFiveKeyDown.setOnClickListener(this);
            btnFiveKeyLeft.setOnClickListener(this);
            btnFiveKeyRight.setOnClickListener(this);
            btnFiveKeyCenter.setOnClickListener(this);
            btnResetParams.setOnClickListener(this);

            btnC3 = contentView.findViewById(R.id.btn_c3);
            btnC4 = contentView.findViewById(R.id.btn_c4);
            btnC5 = contentView.findViewById(R.id.btn_c5);
            btnC6 = contentView.findViewById(R.id.btn_c6);
            btnAxu1 = contentView.findViewById(R.id.btn_axu1);
            btnAxu2 = contentView.findViewById(R.id.btn_axu2);

            btnC3.setOnClickListener(this);
            btnC4.setOnClickListener(this);
            btnC5.setOnClickListener(this);
            btnC6.setOnClickListener(this);
            btnAxu1.setOnClickListener(this);
            btnAxu2.setOnClickListener(this);

            // 两种按键布局二选一
            if (AppContextHolder.columnCount == 5) {
                // A columnCount of 5 shows rxd_key_layout and hides rc_key_layout; any other value
                // does the reverse.
                contentView.findViewById(R.id.rc_key_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.rxd_key_layout).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.rc_key_layout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.rxd_key_layout).setVisibility(View.GONE);
            }

            // 恢复保存的按钮标签
            refreshButtonLabels();

            // Called after the views exist, so initViews can attach the tab listener.
            initViews();
        }
        // Runs on every resume: show the layout, reread the rocker mode, then set readyFlag so
        // onRelayChanged starts applying.
        contentView.setVisibility(View.VISIBLE);
        syncFromDevice();
        readyFlag = true;
    }

    public void setControlEnabled(boolean enabled) {
    }

    public void setPresenter(CommandSender presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindView(View root) {
        // Must run before the first onResume, which inflates rcItemStub, and before any label is
        // drawn from keyOptions.
        rcItemStub = root.findViewById(R.id.stub_rc_item);
        Context context = root.getContext();
        keyOptions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
    }

    /**
     * Values 1, 2 and 3 pick the america, japanese and chinese rocker strings; any other value
     * leaves the text unchanged. The layout must already be inflated.
     */
    public void updateRockerText(int result) {
        switch (result) {
            case 1:
                this.btnRockerMode.setText(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                this.btnRockerMode.setText(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                this.btnRockerMode.setText(R.string.x8_rc_setting_chinese_rocker);
                break;
        }
    }

    /**
     * Receives the actions from onClick, and rockerCallback when the rocker button is clicked.
     */
    public void setKeyListener(ZoomCallback zoomCallback) {
        this.keyListener = zoomCallback;
    }

    /**
     * The codes sent with onSizeChanged are 0 to 4 for up, down, left, right and centre, and 11 to
     * 13 for C4 to C6. Each is paired with the stored index, read with the same defaults as
     * refreshButtonLabels, and applyKeyText uses the same codes. Example: tapping left with
     * nothing stored sends (2, 2).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_rocker_mode) {
            if (keyListener != null) {
                keyListener.setListener(rockerCallback);
            }
        } else if (id == R.id.btn_five_key_up) {
            if (keyListener != null) {
                keyListener.onSizeChanged(0, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyUp));
            }
        } else if (id == R.id.btn_five_key_down) {
            if (keyListener != null) {
                keyListener.onSizeChanged(1, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyDown, 1));
            }
        } else if (id == R.id.btn_five_key_left) {
            if (keyListener != null)
                keyListener.onSizeChanged(2, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyLeft, 2));
        } else if (id == R.id.btn_five_key_right) {
            if (keyListener != null)
                keyListener.onSizeChanged(3, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyRight, 3));
        } else if (id == R.id.btn_five_key_center) {
            if (keyListener != null)
                keyListener.onSizeChanged(4, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyCentre, 4));
        } else if (id == R.id.btn_rc_code) {
            // The code and calibration buttons call onStart and onStop on keyListener and then
            // hide the panel; without a listener the click does nothing and the panel stays.
            if (keyListener != null) {
                keyListener.onStart();
                hide();
            }
        } else if (id == R.id.btn_rc_calibration) {
            if (keyListener != null) {
                keyListener.onStop();
                hide();
            }
        } else if (id == R.id.x8_rc_btn_rest_params) {
            // Reset is confirmed in a dialog first; only its right button sends the command.
            showResetDialog();
        } else if (id == R.id.btn_c3) {
            // C3, AXU1 and AXU2 open the DIY dialog instead of going to keyListener.
            showDiyDialog();
        } else if (id == R.id.btn_c4) {
            if (keyListener != null)
                keyListener.onSizeChanged(11, SPStoreManager.getInstance().getInt("rc_key_c4", 1));
        } else if (id == R.id.btn_c5) {
            if (keyListener != null)
                keyListener.onSizeChanged(12, SPStoreManager.getInstance().getInt("rc_key_c5", 5));
        } else if (id == R.id.btn_c6) {
            if (keyListener != null)
                keyListener.onSizeChanged(13, SPStoreManager.getInstance().getInt("rc_key_c6", 2));
        } else if (id == R.id.btn_axu1) {
            showDiyDialog();
        } else if (id == R.id.btn_axu2) {
            showDiyDialog();
        }
    }

    /**
     * Sets a key label from a choice index. It uses the type codes from onClick plus 10, 14 and 15
     * for C3, AXU1 and AXU2. Unknown types are ignored, and the index must lie within the array
     * for that key.
     */
    public void applyKeyText(int type, int index) {
        switch (type) {
            case 0:
                this.btnFiveKeyUp.setText(keyOptions[index]);
                break;
            case 1:
                this.btnFiveKeyDown.setText(keyOptions[index]);
                break;
            case 2:
                this.btnFiveKeyLeft.setText(keyOptions[index]);
                break;
            case 3:
                this.btnFiveKeyRight.setText(keyOptions[index]);
                break;
            case 4:
                this.btnFiveKeyCenter.setText(keyOptions[index]);
                break;
            // The string arrays are loaded from resources on each call, not cached.
            case 10:
                String[] c3Array = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
                this.btnC3.setText(c3Array[index]);
                break;
            case 11:
                String[] c4Array = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
                this.btnC4.setText(c4Array[index]);
                break;
            case 12:
                String[] c5Array = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                this.btnC5.setText(c5Array[index]);
                break;
            case 13:
                String[] c6Array = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                this.btnC6.setText(c6Array[index]);
                break;
            case 14:
                String[] axu1Array = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                this.btnAxu1.setText(axu1Array[index]);
                break;
            case 15:
                String[] axu2Array = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                this.btnAxu2.setText(axu2Array[index]);
                break;
        }
    }

    /**
     * A new dialog is built on each call; SelectConfirmListener carries the mode value that
     * onTabSelect has already swapped.
     */
    public void showApDialog(int newIndex) {
        DoubleButtonDialog apDialog = new DoubleButtonDialog(rootView.getContext(),
                getText(R.string.x8_rc_setting_ap_dialog_title),
                getText(R.string.x8_rc_setting_ap_dialog_content),
                new SelectConfirmListener(this, newIndex));
        apDialog.show();
    }

    /**
     * Built once and reused. The left button's handler is empty, and the right one starts
     * resetParamsOnDevice.
     */
    public void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new DoubleButtonDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_rc_reset_params),
                    rootView.getContext().getString(R.string.x8_rc_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    resetParamsOnDevice();
                }
            });
        }
        resetDialog.show();
    }
}
