/*
 * Drives the remote-controller settings panel: it inflates a stubbed layout, wires its buttons,
 * labels the configurable keys from stored preferences, and sends taps either to a SeekCallback
 * given by the caller or to confirmation dialogs. bindView must run first, because it finds the
 * stub and loads the shared options array. On its first call onDestroy inflates and shows the
 * panel; after that it only shows it again, and onHide hides it. Commands go through the
 * CommandSender set by setService: rocker-mode reads, parameter resets and, through
 * TabSelectListener, module changes. The visible flag, set on show and cleared on hide, gates
 * onConnectionChanged.
 */
package app.x8.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.ack.AckGetRcMode;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.IndexCallback;
import app.callbacks.SeekCallback;
import app.control.PrefKeys;
import app.control2.CommandSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;

public class RcItemHolder extends BaseViewController implements View.OnClickListener {
    /**
     * Null until the first onDestroy inflates the stub, so initViews and onHide use it to tell
     * whether the panel exists. After inflation it points at the inner main layout, not at the
     * stub's root.
     */
    private View rcView;
    private ViewStub rcStub;
    /**
     * Package-private so TabSelectListener and TabSelectResultCallback can send module commands
     * through it. It stays null until setService is called, and syncRockerMode skips its request
     * while it is null.
     */
    CommandSender rcService;
    /**
     * Found in the inflated layout. It is package-private because the tab dialog callbacks
     * re-select tabs on it directly.
     */
    X8TabItem tabItem;
    private Button calibrationButton, rockerModeButton, rcCodeButton,
            upKeyButton, downKeyButton, leftKeyButton, rightKeyButton, centerKeyButton,
            c3Button, c4Button, c5Button, c6Button, axu1Button, axu2Button, resetButton;

    /**
     * Receives the key-edit, code, calibration and rocker taps. Every call through it in onClick
     * is skipped while it is null.
     */
    private SeekCallback rcListener;
    /**
     * This is the selected tab. onConnectionChanged sets it to 1 when the power state value is 0
     * and to 0 otherwise. A tab tap on this same index is ignored.
     */
    int selectedIndex = 0;

    /**
     * Captured from the root view at construction and used for the reset result toasts.
     */
    private Context holderContext;

    public RcItemHolder(View rootView) {
        super(rootView);
        holderContext = rootView.getContext();
    }

    public void setService(CommandSender commandSender) {
        rcService = commandSender;
    }

    public void setListener(SeekCallback listener) {
        rcListener = listener;
    }

    /**
     * Static, filled by bindView from the five-key option array and shared by all instances. The
     * five-key labels are looked up in it by stored value, so bindView must run before any label
     * update.
     */
    public static String[] options;

    /**
     * The index picks the button: 0 to 4 are the five keys, labelled from options, and 10 to 15
     * are c3, c4, c5, c6, axu1 and axu2, labelled from their resource arrays. Any other index does
     * nothing. These are the indices onClick passes to onSeek. value must be a valid position in
     * the chosen array; for example, updateKeyLabel(2, 3) sets the left key to options[3].
     */
    public void updateKeyLabel(int index, int value) {
        switch (index) {
            case 0:
                upKeyButton.setText(options[value]);
                break;
            case 1:
                downKeyButton.setText(options[value]);
                break;
            case 2:
                leftKeyButton.setText(options[value]);
                break;
            case 3:
                rightKeyButton.setText(options[value]);
                break;
            case 4:
                centerKeyButton.setText(options[value]);
                break;
            case 10:
                String[] c3 = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
                c3Button.setText(c3[value]);
                break;
            case 11:
                String[] c4 = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
                c4Button.setText(c4[value]);
                break;
            case 12:
                String[] c5 = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                c5Button.setText(c5[value]);
                break;
            case 13:
                String[] c6 = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                c6Button.setText(c6[value]);
                break;
            case 14:
                String[] axu1 = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                axu1Button.setText(axu1[value]);
                break;
            case 15:
                String[] axu2 = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                axu2Button.setText(axu2[value]);
                break;
        }
    }

    @Override
    public void initViews() {
        // The listener is installed only once the panel is inflated, which onDestroy ensures by
        // calling this after wiring the buttons. Earlier calls install nothing.
        if (rcView != null) {
            tabItem.setOnSelectListener((index, title) -> {
                if (selectedIndex == index) return;
                // tab positions are the reverse of the module values
                if (index == 0) {
                    index = 1;
                } else if (index == 1) {
                    index = 0;
                }
                // The swapped value is what the dialog sends on confirm, so tapping tab 0 asks for
                // module 1.
                showTabSelectDialog(index);

            });
        }
    }

    /**
     * Keys 1, 2 and 3 pick the American, Japanese and Chinese labels. Any other key leaves the
     * text unchanged. It is called from the rocker-mode reply and through rockerListener.
     */
    public void updateRockerName(int key) {
        switch (key) {
            case 1:
                rockerModeButton.setText(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                rockerModeButton.setText(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                rockerModeButton.setText(R.string.x8_rc_setting_chinese_rocker);
                break;
        }
    }

    /**
     * Handed to rcListener when the rocker button is tapped, so an index delivered through it
     * relabels the rocker button.
     */
    private final IndexCallback rockerListener = this::updateRockerName;


    @Override
    public void onHide() {
        // There is nothing to hide before the first inflation, and in that case visible keeps its
        // old value.
        if (rcView == null) return;
        rcView.setVisibility(View.GONE);
        visible = false;
    }

    @Override
    public void onConnectionChanged(boolean enabled) {
        // Ignored while the panel is hidden, so the shown state is refreshed only while the panel
        // is on screen.
        if (!visible) return;
        if (tabItem != null) {
            // The tab and the reset button are usable only when enabled is true and the aircraft is
            // connected. The rocker button is disabled only when enabled is true and the aircraft is
            // flying.
            boolean tabEnabled = enabled && DroneHub.getInstance().getAircraft().isConnected();
            tabItem.setAlpha(tabEnabled ? 1 : 0.4f);
            tabItem.setEnabled(tabEnabled);
        }
        // Example: enabled true while flying gives false, which greys the button to alpha 0.4.
        // Enabled false gives true whether or not the aircraft is flying.
        boolean rockerEnabled = !enabled || !DroneHub.getInstance().getAircraft().isFlying();
        View rockerView = rockerModeButton;
        if (rockerView != null) {
            rockerView.setAlpha(rockerEnabled ? 1 : 0.4f);
            rockerModeButton.setEnabled(rockerEnabled);
        }
        // Signal level 0 selects tab 1 and any other level selects tab 0. This overwrites the
        // recorded index and the shown tab on every connection change.
        selectedIndex = DroneHub.getInstance().getPowerState().getSignalLevel() == 0 ? 1 : 0;
        tabItem.setSelect(selectedIndex);
        boolean avaliable = DroneHub.getInstance().getAircraft().isConnected();
        resetButton.setEnabled(enabled && avaliable);
        resetButton.setAlpha(enabled && avaliable ? 1 : 0.4f);
    }

    public void onVisibilityChanged(boolean connected) {
        //Do nothing in the rc
    }

    @Override
    public void bindView(View rootView) {
        // Only looks up the stub here; inflation waits until onDestroy.
        rcStub = rootView.findViewById(R.id.stub_rc_item);
        options = rootView.getContext().getResources().getStringArray(R.array.x8s21_five_key_define_option);
    }

    /**
     * Asks the aircraft for its rocker mode and relabels the button from the reply. A null reply
     * is dropped, and the result code is not checked.
     */
    private void syncRockerMode() {
        if (this.rcService != null) {
            this.rcService.requestRockerMode(new ResultCallback<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetRcMode ackGetRcMode) {
                    if (ackGetRcMode == null) return;
                    updateRockerName(ackGetRcMode.getMode());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // On the first call only, it inflates the stub, keeps the inner layout, finds and wires
        // every button, picks a key layout, fills the labels and installs the tab listener. Later
        // calls go straight to showing the panel.
        if (rcView == null) {
            rcView = rcStub.inflate();
            rcView = rcView.findViewById(R.id.x8_rl_main_rc_item);
            tabItem = rcView.findViewById(R.id.th_ap_module);
            //rc
            calibrationButton = rcView.findViewById(R.id.btn_rc_calibration);
            rockerModeButton = rcView.findViewById(R.id.btn_rocker_mode);
            rcCodeButton = rcView.findViewById(R.id.btn_rc_code);
            upKeyButton = rcView.findViewById(R.id.btn_five_key_up);
            downKeyButton = rcView.findViewById(R.id.btn_five_key_down);
            leftKeyButton = rcView.findViewById(R.id.btn_five_key_left);
            rightKeyButton = rcView.findViewById(R.id.btn_five_key_right);
            centerKeyButton = rcView.findViewById(R.id.btn_five_key_center);
            resetButton = rcView.findViewById(R.id.x8_rc_btn_rest_params);

            calibrationButton.setOnClickListener(this);
            rockerModeButton.setOnClickListener(this);
            rcCodeButton.setOnClickListener(this);
            //Five key
            upKeyButton.setOnClickListener(this);
            downKeyButton.setOnClickListener(this);
            leftKeyButton.setOnClickListener(this);
            rightKeyButton.setOnClickListener(this);
            centerKeyButton.setOnClickListener(this);
            //reset button
            resetButton.setOnClickListener(this);

            //rxd keys
            c3Button = rcView.findViewById(R.id.btn_c3);
            c4Button = rcView.findViewById(R.id.btn_c4);
            c5Button = rcView.findViewById(R.id.btn_c5);
            c6Button = rcView.findViewById(R.id.btn_c6);
            axu1Button = rcView.findViewById(R.id.btn_axu1);
            axu2Button = rcView.findViewById(R.id.btn_axu2);
            // click
            c3Button.setOnClickListener(this);
            c4Button.setOnClickListener(this);
            c5Button.setOnClickListener(this);
            c6Button.setOnClickListener(this);
            axu1Button.setOnClickListener(this);
            axu2Button.setOnClickListener(this);


            // A column count of 5 shows the c3 to axu2 key layout and hides the five-key one; any
            // other count does the reverse. Both sets of buttons are wired either way.
            if (AppContextHolder.columnCount == 5) {
                rcView.findViewById(R.id.rc_key_layout).setVisibility(View.GONE);
                rcView.findViewById(R.id.rxd_key_layout).setVisibility(View.VISIBLE);
            } else {
                rcView.findViewById(R.id.rc_key_layout).setVisibility(View.VISIBLE);
                rcView.findViewById(R.id.rxd_key_layout).setVisibility(View.GONE);
            }
            // Labels are filled only after every button has been found, because refreshKeyLabels
            // writes to both key sets.
            refreshKeyLabels();
            initViews();
        }
        rcView.setVisibility(View.VISIBLE);
        // Each show requests the rocker mode again, so the label follows the aircraft.
        syncRockerMode();
        visible = true;
    }

    /**
     * Reads each stored key value with the same defaults onClick uses and shows the matching
     * label. Five-key values are checked only against the upper bound of options; the other values
     * must lie between 0 and the array length minus one. An out-of-range value leaves the label
     * unchanged; for example, a stored c5 value of 5 needs at least six entries in the c5 array.
     */
    private void refreshKeyLabels() {
        //rc
        int up = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyUp);
        if (up < options.length) upKeyButton.setText(options[up]);
        //down
        int down = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyDown, 1);
        if (down < options.length) downKeyButton.setText(options[down]);
        //left
        int left = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyLeft, 2);
        if (left < options.length) leftKeyButton.setText(options[left]);
        //right
        int right = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyRight, 3);
        if (right < options.length) rightKeyButton.setText(options[right]);
        //center
        int center = SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyCentre, 4);
        if (center < options.length) centerKeyButton.setText(options[center]);

        String[] c3 = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
        int c3Value = SPStoreManager.getInstance().getInt("rc_key_c3");
        if (c3Value >= 0 && c3Value < c3.length)
            c3Button.setText(c3[c3Value]);
        String[] c4 = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
        int c4Value = SPStoreManager.getInstance().getInt("rc_key_c4", 1);
        if (c4Value >= 0 && c4Value < c4.length)
            c4Button.setText(c4[c4Value]);
        String[] c5 = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
        int c5Value = SPStoreManager.getInstance().getInt("rc_key_c5", 5);
        if (c5Value >= 0 && c5Value < c5.length)
            c5Button.setText(c5[c5Value]);
        String[] c6 = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
        int c6Value = SPStoreManager.getInstance().getInt("rc_key_c6", 2);
        if (c6Value >= 0 && c6Value < c6.length)
            c6Button.setText(c6[c6Value]);
        String[] axu1 = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
        int axu1Value = SPStoreManager.getInstance().getInt("rc_key_axu1");
        if (axu1Value >= 0 && axu1Value < axu1.length)
            axu1Button.setText(axu1[axu1Value]);
        String[] axu2 = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
        int axu2Value = SPStoreManager.getInstance().getInt("rc_key_axu2");
        if (axu2Value >= 0 && axu2Value < axu2.length)
            axu2Button.setText(axu2[axu2Value]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Gives rcListener the rocker callback instead of opening anything here.
        if (id == R.id.btn_rocker_mode) {
            if (rcListener != null) {
                rcListener.setIndexListener(rockerListener);
            }
        } else if (id == R.id.btn_five_key_up) {
            // Passes the key index with its current stored value; for example, the down key sends
            // (1, 1) until another value is saved.
            if (rcListener != null) {
                rcListener.onSeek(0, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyUp));
            }

        } else if (id == R.id.btn_five_key_down) {
            if (rcListener != null) {
                rcListener.onSeek(1, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyDown, 1));
            }

        } else if (id == R.id.btn_five_key_left) {
            if (rcListener != null) {
                rcListener.onSeek(2, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyLeft, 2));
            }

        } else if (id == R.id.btn_five_key_right) {
            if (rcListener != null) {
                rcListener.onSeek(3, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyRight, 3));
            }

        } else if (id == R.id.btn_five_key_center) {
            if (rcListener != null) {
                rcListener.onSeek(4, SPStoreManager.getInstance().getInt(PrefKeys.fiveKeyCentre, 4));
            }

        } else if (id == R.id.btn_rc_code) {
            // The code and calibration taps both hide this panel after notifying the listener, but
            // only when a listener is set. Without one the tap does nothing.
            if (rcListener != null) {
                rcListener.onSeekStart();
                onHide();
            }

        } else if (id == R.id.btn_rc_calibration) {
            if (rcListener != null) {
                rcListener.onSeekStop();
                onHide();
            }

        } else if (id == R.id.x8_rc_btn_rest_params) {
            // Reset does not depend on rcListener; it only opens the confirmation dialog.
            showResetDialog();

        } else if (id == R.id.btn_c3) {
            // c3, axu1 and axu2 open a check-box dialog rather than calling onSeek.
            showDiyDialog();

        } else if (id == R.id.btn_c4) {
            if (rcListener != null) {
                rcListener.onSeek(11, SPStoreManager.getInstance().getInt("rc_key_c4", 1));
            }

        } else if (id == R.id.btn_c5) {
            if (rcListener != null) {
                rcListener.onSeek(12, SPStoreManager.getInstance().getInt("rc_key_c5", 5));
            }

        } else if (id == R.id.btn_c6) {
            if (rcListener != null) {
                rcListener.onSeek(13, SPStoreManager.getInstance().getInt("rc_key_c6", 2));
            }

        } else if (id == R.id.btn_axu1) {
            showDiyDialog();

        } else if (id == R.id.btn_axu2) {
            showDiyDialog();

        }
    }

    /**
     * Builds a new confirmation dialog on each tap. index is the module value sent if the user
     * confirms.
     */
    public void showTabSelectDialog(int index) {
        // On confirm the listener sends index as the AP mode; on cancel it re-selects the recorded
        // tab.
        CustomDoubleDialog customDoubleDialog = new CustomDoubleDialog(rootView.getContext()
                , getTextById(R.string.x8_rc_setting_ap_dialog_title)
                , getTextById(R.string.x8_rc_setting_ap_dialog_content)
                , new TabSelectListener(this, index));
        customDoubleDialog.show();
    }

    /**
     * Created on the first reset tap and reused after that.
     */
    private CustomDoubleDialog resetDialog;

    public void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new CustomDoubleDialog(rootView.getContext()
                    , rootView.getContext().getString(R.string.x8_rc_reset_params)
                    , rootView.getContext().getString(R.string.x8_rc_reset_params_hint)
                    , rootView.getContext().getString(R.string.x8_general_rest)
                    , new CustomDoubleDialog.ButtonClickListener() {
                // Cancelling leaves everything unchanged.
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    confirmReset();
                }
            }
            );
        }
        resetDialog.show();
    }

    private void confirmReset() {
        // Sends the reset with the byte argument 1. On success the local key preferences are
        // rewritten to their defaults and the rocker mode is read again, so the panel matches the
        // aircraft. In both cases a long toast reports the outcome.
        rcService.resetRcParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.isSuccess()) {
                    resetPreferences();
                    syncRockerMode();
                    String toast = holderContext.getString(R.string.x8_rc_reset_params_successd);
                    X8ToastUtil.showToast(holderContext, toast, Toast.LENGTH_LONG);
                } else {
                    String toast = holderContext.getString(R.string.x8_rc_reset_params_hint_failed);
                    X8ToastUtil.showToast(holderContext, toast, Toast.LENGTH_LONG);
                }
            }
        } , ((byte) 1));
    }

    /**
     * The five keys go back to 0 to 4, c4, c5 and c6 go back to their defaults 1, 5 and 2, and
     * c3, axu1 and axu2 are saved as 0. The labels are then
     * redrawn from these values.
     */
    private void resetPreferences() {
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
        refreshKeyLabels();
    }

    /**
     * Builds a new CheckBoxDialog from three strings on each tap.
     */
    private void showDiyDialog() {
        String title = context.getString(R.string.x8s21_rc_diy);
        String sub = context.getString(R.string.x8s21_no_axu_c3);
        String hint = context.getString(R.string.x8s21_night_lamp_close);
        CheckBoxDialog dialog = new CheckBoxDialog(context, title, sub, hint, false, null);
        dialog.show();
    }

}
