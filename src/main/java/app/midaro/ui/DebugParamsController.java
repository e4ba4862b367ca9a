/*
 * Debug settings panel that loads tunable device parameters into text fields and toggles, then
 * sends edited values back through several command-sender singletons. bindView inflates the layout
 * and finds the widgets, initViews wires each button to its handler, and onResume fetches the
 * current configuration and refreshes every readout. Five fields (disEnable, cropRate, level,
 * strength, focalLength) cache one compound configuration; each step button, the set button and
 * the switch resend all five together, so a handler changes one value and reuses the cached rest.
 * Avoidance attributes and ROI offsets are reread from the device inside their write callbacks,
 * and relay commands are built by a RepeaterModule and handed to SessionManager.
 */
package app.midaro.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ack.AckBandFrequency;
import app.ack.AvoidanceAttrInfo;
import app.ack.DisConfigAck;
import app.ack.RoiOffsetInfo;
import app.ack.SensorStateAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.RepeaterModule;
import app.control2.ExtendedSender;
import app.control2.SdkCommandSender;
import app.control2.SecondarySender;
import app.ui.panel.ToggleablePanel;
import app.util2.AppInfo;
import app.util2.AppLog;

import com.briritor.app.x8d.R;

import java.util.Locale;

import usb.session.SessionManager;

/**
 * Widgets are only valid after bindView has assigned them, and initViews dereferences rootView and
 * focalLengthInput, so bindView must run before initViews.
 */
public class DebugParamsController extends ToggleablePanel {

    /**
     * May stay null; onReturn checks for null before calling onBack.
     */
    private BackListener callback;
    private View rootView;
    /**
     * Builds the relay command objects that onSetRelay passes to SessionManager; onRestart also
     * calls into this same instance.
     */
    private final RepeaterModule relayHelper = new RepeaterModule();
    private EditText bandWidthInput;
    private EditText channelInput;
    private EditText rateInput;
    private EditText cameraRateInput;
    private EditText cropRateInput;
    /**
     * These four fields and focalLength start at zero and hold the last compound configuration
     * loaded in onResume or edited here; every sendCompoundCommand call passes all five, so a
     * stale value in one field is resent with every change to another.
     */
    private byte disEnable;
    private int cropRate;
    private int level;
    private short strength;

    //AggregateConef
    private EditText aggregateConefInput;
    //ConfFilterDispThr
    private EditText confFilterDispThrInput;
    //MaskMode
    private EditText maskModeInput;
    //LocalFeature
    private EditText localFeatureInput;
    /**
     * The penalty coefficient inputs take part in the avoidance-attribute read and write, while
     * levelInput and strengthInput belong to the compound configuration.
     */
    private EditText firstPenaltyCoefInput;
    private EditText levelInput;
    private EditText strengthInput;
    private EditText secondPenaltyCoefInput;
    //FirstUniqueRatio
    private EditText uniqueRatioInput;

    /**
     * Offset inputs are written with setRoiOffset, and the two TextViews below show the value read
     * back afterwards.
     */
    private EditText frontRoiOffsetInput;
    private EditText backRoiOffsetInput;
    private TextView avoidanceFrontOffsetView;
    private TextView backOffsetText;
    /**
     * Checked means frequency 1; refreshFrequency sets it from the device, and onSetRelay reads it
     * back as 1 or 0.
     */
    private ToggleButton frequencyToggle;
    private EditText focalLengthInput;
    /**
     * Kept in sync with focalLengthInput by the TextWatcher in initViews, so step buttons send the
     * latest typed focal length without pressing set.
     */
    private int focalLength;
    /**
     * Its listener sends a command only for user presses, so the setChecked call in onResume does
     * not echo the loaded state back to the device.
     */
    private Switch disConfigSwitch;
    private TextView disSensorStateView;

    public DebugParamsController(View rootView) {
        super(rootView);
    }

    /**
     * Reads all seven avoidance attributes and copies each into its input; package-private so
     * onSetAvoidanceAttr's callback can reuse it to show what the device actually stored.
     */
    final void refreshAvoidanceAttr() {
        ExtendedSender.getInstance().getAvoidanceAttr(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("debugInfo", "获取避障属性：" + result);
                // The ack is cast to AvoidanceAttrInfo only on success; on failure it is not
                // touched.
                if (result.isSuccess()) {
                    AvoidanceAttrInfo avoidanceAttrAck = (AvoidanceAttrInfo) ack;
                    aggregateConefInput.setText(String.valueOf(avoidanceAttrAck.getAggregateConef()));
                    confFilterDispThrInput.setText(String.valueOf(avoidanceAttrAck.getConfFilterDispThr()));
                    maskModeInput.setText(String.valueOf(avoidanceAttrAck.getMaskMode()));
                    localFeatureInput.setText(String.valueOf(avoidanceAttrAck.getLocalFeature()));
                    firstPenaltyCoefInput.setText(String.valueOf(avoidanceAttrAck.getFirstPenaltyCoef()));
                    secondPenaltyCoefInput.setText(String.valueOf(avoidanceAttrAck.getSecondPenaltyCoef()));
                    uniqueRatioInput.setText(String.valueOf(avoidanceAttrAck.getUniqueRatio()));
                } else {
                    // Clearing every field on failure keeps earlier values from looking like
                    // current device state, and leaves onSetAvoidanceAttr unable to parse them
                    // until a later read succeeds.
                    aggregateConefInput.setText("");
                    confFilterDispThrInput.setText("");
                    maskModeInput.setText("");
                    localFeatureInput.setText("");
                    firstPenaltyCoefInput.setText("");
                    secondPenaltyCoefInput.setText("");
                    uniqueRatioInput.setText("");
                }
            }
        });
    }

    /**
     * Selector 2 is the one the back-offset set and view use; on failure the TextView keeps
     * whatever it showed before.
     */
    final void refreshBackOffsetView() {
        // Both offset readers send the same request and differ only in this selector byte and the
        // TextView they update.
        ExtendedSender.getInstance().getRoiOffset((byte) 2, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                if (result.isSuccess()) {
                    RoiOffsetInfo ack = (RoiOffsetInfo) ack1;
                    backOffsetText.setText(String.valueOf(ack.getOffset()));
                }
            }
        });
    }

    final void refreshFrontOffsetView() {
        ExtendedSender.getInstance().getRoiOffset((byte) 1, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                if (result.isSuccess()) {
                    RoiOffsetInfo ack = (RoiOffsetInfo) ack1;
                    avoidanceFrontOffsetView.setText(String.valueOf(ack.getOffset()));
                }
            }
        });
    }

    /**
     * Loads the relay band and frequency so onSetRelay starts from the device's values; nothing
     * happens on failure.
     */
    private void refreshFrequency() {
        SecondarySender.getInstance().getBandFrequency(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                if (result.isSuccess()) {
                    AckBandFrequency ack = (AckBandFrequency) ack1;
                    // Any frequency other than 1 leaves the toggle unchecked, so a later
                    // onSetRelay would send 0.
                    frequencyToggle.setChecked(ack.getFrequency() == 1);
                    bandWidthInput.setText(String.valueOf(ack.getBand()));
                }
            }
        });
    }

    /**
     * Also reachable from the sensor-state button, so the readout can be refreshed without leaving
     * the panel.
     */
    private void refreshDisSensorState() {
        SdkCommandSender.getInstance().getDisSensorState(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                if (result.isSuccess()) {
                    SensorStateAck ack = (SensorStateAck) ack1;
                    AppLog.info("DebugParamsController", "get dis sensor state => " + ack);
                    // Formats the status as at least eight lowercase hex digits, zero padded; for
                    // example 255 shows as 000000ff. Locale.ENGLISH keeps the digits ASCII
                    // whatever the device locale.
                    String state = String.format(Locale.ENGLISH, "%08x", ack.getSensorDrvStatus());
                    disSensorStateView.setText(state);
                } else {
                    AppLog.debug("DebugParamsController", "get dis sensor failed" + ack1);
                }

            }
        });
    }

    /**
     * Hands back navigation to the listener; does nothing if none was set.
     */
    private void onReturn(View view) {
        if (callback != null) {
            callback.onBack();
        }
    }


    /**
     * Expects cropRateInput to hold an integer; the field, not the cached cropRate, is the
     * starting point, so typed edits are honored.
     */
    private void onAddCropRate(View view) {
        cropRate = Integer.parseInt(cropRateInput.getText().toString().trim());
        // Step buttons keep cropRate within 50 to 100, which also fits the byte cast below; at 100
        // nothing is sent and the field is left as is. Example: field 75 sends 76 and shows 76.
        if (cropRate < 100) {
            cropRate++;
            SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    AppLog.info("DebugParamsController", "add_crop_rate=>" + result);
                }
            });

            // The field is updated right after sending, before the result arrives, and is not
            // rolled back if the command fails.
            cropRateInput.setText(String.valueOf(cropRate));
        }
    }

    private void onSetBackRoiOffset(View view) {
        String offsetText = backRoiOffsetInput.getText().toString().trim();
        byte offset = Byte.parseByte(offsetText);
        ExtendedSender.getInstance().setRoiOffset((byte) 2, offset, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                refreshBackOffsetView();
            }
        });
    }

    private void onSwitchFrontFpv(View view) {
        ExtendedSender.getInstance().switchFpv((byte) 1, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                AppLog.info("DebugParamsController", "switchFrontFpv: " + result.isSuccess());
            }
        });
    }

    private void onSwitchBackFpv(View view) {
        ExtendedSender.getInstance().switchFpv((byte) 2, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                AppLog.info("DebugParamsController", "switchBackFpv: " + result.isSuccess());
            }
        });
    }

    /**
     * Mirror of onAddCropRate with a lower bound: field 51 sends 50, and at 50 or below nothing is
     * sent.
     */
    private void onSubCropRate(View view) {
        cropRate = Integer.parseInt(cropRateInput.getText().toString().trim());
        // A value typed above 100 can still be stepped down here, since only the lower bound is
        // checked.
        if (cropRate > 50) {
            cropRate--;
            SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    AppLog.info("DebugParamsController", "sub_crop_rate=>" + result);
                }
            });
            cropRateInput.setText(String.valueOf(cropRate));
        }
    }

    /**
     * Steps level by 100 from the field value and resends the whole compound configuration with
     * it.
     */
    private void onAddLevel(View view) {
        String trim = levelInput.getText().toString().trim();
        // A blank field counts as 0, so the first press sends 100; non-blank text must parse as an
        // int.
        if (TextUtils.isEmpty(trim)) {
            level = 0;
        } else {
            level = Integer.parseInt(trim);
        }

        // level is kept as an int in the field and on screen and is narrowed to short only when
        // passed to sendCompoundCommand.
        level += 100;
        SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "add_level=>" + result);


            }
        });
        levelInput.setText(String.valueOf(level));

    }

    /**
     * Same as onAddLevel but subtracts 100; a blank field therefore sends -100.
     */
    private void onSubLevel(View view) {

        String trim = levelInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            level = 0;
        } else {
            level = Integer.parseInt(trim);
        }
        level -= 100;
        SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "sub_level=>" + result);

            }
        });

        levelInput.setText(String.valueOf(level));
    }

    /**
     * Steps strength by 10; a blank field counts as 0, so the first press sends 10, and non-blank
     * text must parse as a short.
     */
    private void onAddStrength(View view) {
        String trim = strengthInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            strength = 0;
        } else {
            strength = Short.parseShort(trim);
        }
        // Compound assignment on a short narrows implicitly, so no cast is needed here.
        strength += 10;
        SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "add_strength=>" + result);

            }
        });
        strengthInput.setText(String.valueOf(strength));
    }

    /**
     * Same as onAddStrength but subtracts 10, so a blank field sends -10.
     */
    private void onSubStrength(View view) {
        String trim = strengthInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            strength = 0;
        } else {
            strength = Short.parseShort(trim);
        }
        strength -= 10;
        SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "sub_strength=>" + result);

            }
        });

        strengthInput.setText(String.valueOf(strength));
    }

    /**
     * Reads all four numeric fields at once and sends them with the cached disEnable; each field
     * must hold a parsable value for the command to be sent.
     */
    private void onSetDisConfig(View view) {

        // The parsed values overwrite the cached fields before sending, so later step presses and
        // switch toggles build on these values.
        cropRate = Integer.parseInt(cropRateInput.getText().toString().trim());
        level = Integer.parseInt(levelInput.getText().toString().trim());
        strength = Short.parseShort(strengthInput.getText().toString().trim());
        focalLength = Integer.parseInt(focalLengthInput.getText().toString().trim());
        SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "设置disConfig：result=>" + result);
            }
        });


        // Hides the keyboard right after queuing the command, without waiting for the result.
        AppInfo.hideKeyboard(context);
    }

    /**
     * Every input must parse as a byte (-128 to 127) before anything is sent, so one bad field
     * stops the whole write.
     */
    private void onSetAvoidanceAttr(View view) {
        byte aggregateConef = Byte.parseByte(aggregateConefInput.getText().toString().trim());
        byte confFilterDispThr = Byte.parseByte(confFilterDispThrInput.getText().toString().trim());
        byte maskMode = Byte.parseByte(maskModeInput.getText().toString().trim());
        byte localFeature = Byte.parseByte(localFeatureInput.getText().toString().trim());
        byte firstPenaltyCoef = Byte.parseByte(firstPenaltyCoefInput.getText().toString().trim());
        byte secondPenaltyCoef = Byte.parseByte(secondPenaltyCoefInput.getText().toString().trim());
        byte firstUniqueRatio = Byte.parseByte(uniqueRatioInput.getText().toString().trim());
        ExtendedSender.getInstance().setAvoidanceAttr(aggregateConef, confFilterDispThr, maskMode,
                localFeature, firstPenaltyCoef, secondPenaltyCoef, firstUniqueRatio,
                new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object ack) {
                        AppLog.info("debugInfo", "设置避障属性：" + result);
                        // Rereads after any result, success or not, so the inputs show the
                        // device's stored values or are cleared on failure.
                        refreshAvoidanceAttr();
                    }
                });
    }

    /**
     * The offset must parse as a byte; the readout is refreshed from the device whatever the set
     * result was.
     */
    private void onSetFrontRoiOffset(View view) {
        String offsetText = frontRoiOffsetInput.getText().toString().trim();
        byte offset = Byte.parseByte(offsetText);
        ExtendedSender.getInstance().setRoiOffset((byte) 1, offset, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                refreshFrontOffsetView();
            }
        });
    }

    /**
     * Unlike onSetRelay, this hands nothing to SessionManager; it only calls queryRepeater on the
     * shared helper.
     */
    private void onRestart() {
        relayHelper.queryRepeater();
    }

    /**
     * A blank field sends nothing; otherwise the value must parse as an int.
     */
    private void onSetCameraRate() {
        String trim = cameraRateInput.getText().toString().trim();
        // The return keeps Integer.parseInt from running on blank input.
        if (TextUtils.isEmpty(trim)) {
            return;
        }
        int camera_rate = Integer.parseInt(trim);
        SdkCommandSender.getInstance().sendIntCommand(camera_rate, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                AppLog.info("DebugParamsController", "setCameraRate " + result.isSuccess() + "返回：" + ack);
            }
        });
    }

    /**
     * Each non-blank field sends its own command independently, so filling only the channel sends
     * only the channel command.
     */
    private void onSetRelay() {
        String bandWidthText = bandWidthInput.getText().toString().trim();
        String channelText = channelInput.getText().toString().trim();
        String rateText = rateInput.getText().toString().trim();
        if (!TextUtils.isEmpty(bandWidthText)) {
            // Parses as int and narrows to byte, so values above 127 wrap; for example 200 is sent
            // as -56.
            byte bandWidth = (byte) Integer.parseInt(bandWidthText);
            AppLog.info("DebugParamsController", "bandwidth=" + bandWidth);
            // Frequency goes out only together with the band width, so toggling it with a blank
            // band field sends nothing.
            int frequency = frequencyToggle.isChecked() ? 1 : 0;
            SessionManager.getInstance().sendCommand(relayHelper.setRepeaterMode(bandWidth, (byte) frequency));
        }
        if (!TextUtils.isEmpty(channelText)) {
            byte channel = (byte) Integer.parseInt(channelText);
            AppLog.info("DebugParamsController", "channel=" + channel);
            SessionManager.getInstance().sendCommand(relayHelper.setRepeaterPower(channel));
        }
        // Rate is passed to setRepeaterState as a full int, without the byte narrowing used for
        // band width and channel.
        if (!TextUtils.isEmpty(rateText)) {
            int rate = Integer.parseInt(rateText);
            AppLog.info("DebugParamsController", "bandwidth=" + rate);
            SessionManager.getInstance().sendCommand(relayHelper.setRepeaterState(rate));
        }
    }

    /**
     * Registers every listener on views that bindView has already looked up.
     */
    @Override
    public void initViews() {
        // Method references keep the handler signatures taking a View, while the relay, restart
        // and camera-rate handlers take none and are wrapped in anonymous listeners.
        rootView.findViewById(R.id.img_return).setOnClickListener(this::onReturn);
        rootView.findViewById(R.id.btn_set_relay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetRelay();
            }
        });

        rootView.findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestart();
            }
        });

        rootView.findViewById(R.id.btn_set_camera_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetCameraRate();
            }
        });

        // This toggle's state is not loaded from the device here; each change, user or
        // programmatic, sends 1 when checked and 0 otherwise.
        ToggleButton increaseSwitch = rootView.findViewById(R.id.toggle_btn_fpv_smooth);
        increaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SdkCommandSender.getInstance().sendIntRequest(isChecked ? 1 : 0, new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object ack) {
                        AppLog.info("DebugParamsController", "x8d平滑开关返回：" + result.isSuccess());
                    }
                });

            }
        });


        rootView.findViewById(R.id.btn_add_crop_rate).setOnClickListener(this::onAddCropRate);
        rootView.findViewById(R.id.btn_sub_crop_rate).setOnClickListener(this::onSubCropRate);
        rootView.findViewById(R.id.btn_add_level).setOnClickListener(this::onAddLevel);
        rootView.findViewById(R.id.btn_sub_level).setOnClickListener(this::onSubLevel);
        rootView.findViewById(R.id.btn_add_strength).setOnClickListener(this::onAddStrength);
        rootView.findViewById(R.id.btn_sub_strength).setOnClickListener(this::onSubStrength);

        // Assigned here rather than in bindView; onResume's setChecked relies on this field, so
        // initViews must have run before its callback arrives.
        disConfigSwitch = rootView.findViewById(R.id.sw_dis_config);
        disConfigSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for user interaction, so setChecked from onResume does
                // not resend the configuration.
                if (!buttonView.isPressed()) {
                    return;
                }

                AppLog.info("DebugParamsController", "当前disconfig: disEnable=" + disEnable + ",cropRate=" + cropRate + ",level=" + level);
                // The log above shows the previous enable state; the new one is stored before
                // sending so later step commands carry it too.
                disEnable = (byte) (isChecked ? 1 : 0);
                SdkCommandSender.getInstance().sendCompoundCommand(disEnable, (byte) cropRate, (short) level, strength, focalLength, new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object ack) {
                        AppLog.info("DebugParamsController", "开关：" + isChecked + ",result=>" + result);
                    }
                });
            }
        });


        rootView.findViewById(R.id.btn_disconfig_set).setOnClickListener(this::onSetDisConfig);
        rootView.findViewById(R.id.btn_set_avidance_attr).setOnClickListener(this::onSetAvoidanceAttr);

        rootView.findViewById(R.id.set_front_roi_offset).setOnClickListener(this::onSetFrontRoiOffset);
        rootView.findViewById(R.id.set_back_roi_offset).setOnClickListener(this::onSetBackRoiOffset);
        rootView.findViewById(R.id.switch_front_fpv).setOnClickListener(this::onSwitchFrontFpv);
        rootView.findViewById(R.id.switch_back_fpv).setOnClickListener(this::onSwitchBackFpv);

        // Only afterTextChanged does work; it tracks both typing and the setText in onResume.
        focalLengthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = focalLengthInput.getText().toString().trim();
                // A blank field leaves the last focalLength unchanged instead of zeroing it, and
                // non-blank text must parse as an int.
                if (!TextUtils.isEmpty(text)) {
                    focalLength = Integer.parseInt(text);
                }
            }
        });
        // Lets the sensor status be polled on demand, in addition to the read in onResume.
        rootView.findViewById(R.id.btn_dis_sensor_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDisSensorState();
            }
        });

    }

    /**
     * Starts six independent requests; their callbacks may arrive in any order, and each updates
     * only its own views.
     */
    @Override
    public void onResume() {
        // The returned DisConfigAck seeds the five cached compound fields; until it succeeds they
        // keep their previous values, zero at first.
        SdkCommandSender.getInstance().requestLimits(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack1) {
                if (result.isSuccess()) {
                    DisConfigAck ack = (DisConfigAck) ack1;
                    AppLog.info("DebugParamsController", "get dis config => " + ack);
                    disEnable = ack.getEnable();
                    cropRate = ack.getCropRate();
                    level = ack.getLevel();
                    strength = ack.getStrength();
                    focalLength = ack.getFocalLen();
                    cropRateInput.setText(String.valueOf(cropRate));
                    levelInput.setText(String.valueOf(level));
                    strengthInput.setText(String.valueOf(strength));
                    // disEnable is compared to 1, so any other value shows the switch off; the
                    // isPressed guard keeps this from sending a command.
                    disConfigSwitch.setChecked(disEnable == 1);
                    focalLengthInput.setText(String.valueOf(focalLength));
                } else {
                    AppLog.info("DebugParamsController", "get dis config failed" + ack1);
                }
            }
        });
        // These reads refresh the avoidance, offset, relay and sensor views; failures are either
        // ignored or clear the avoidance fields.
        refreshAvoidanceAttr();
        refreshFrontOffsetView();
        refreshBackOffsetView();
        refreshFrequency();
        refreshDisSensorState();
    }

    /**
     * Replaces any earlier listener; passing null turns the return button into a no-op.
     */
    public void setCallback(BackListener callback) {
        this.callback = callback;
    }

    /**
     * Must run before initViews and onResume, since both use the views it assigns.
     */
    @Override
    public void bindView(View view) {
        // Inflates into the given view as parent, which must be a ViewGroup for the cast to
        // succeed; the lookups below search this inflated tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.x8d_main_general_debug_setting, (ViewGroup) view);

        bandWidthInput = rootView.findViewById(R.id.edt_band_width);
        channelInput = rootView.findViewById(R.id.edt_channel);
        rateInput = rootView.findViewById(R.id.edt_rate);
        cameraRateInput = rootView.findViewById(R.id.edt_camera_rate);
        cropRateInput = rootView.findViewById(R.id.edt_crop_rate);
        levelInput = rootView.findViewById(R.id.edt_input_level);
        strengthInput = rootView.findViewById(R.id.edt_input_strength);
        //避障属性
        aggregateConefInput = rootView.findViewById(R.id.edt_aggregate_conef);
        confFilterDispThrInput = rootView.findViewById(R.id.edt_conf_filter_disp_thr);
        maskModeInput = rootView.findViewById(R.id.edt_mask_mode);
        localFeatureInput = rootView.findViewById(R.id.edt_local_feature);
        firstPenaltyCoefInput = rootView.findViewById(R.id.edt_first_penalty_coef);
        secondPenaltyCoefInput = rootView.findViewById(R.id.edt_second_penalty_coef);
        uniqueRatioInput = rootView.findViewById(R.id.edt_unique_ratio);

        frontRoiOffsetInput = rootView.findViewById(R.id.edt_front_roi_offset);
        backRoiOffsetInput = rootView.findViewById(R.id.edt_back_roi_offset);
        avoidanceFrontOffsetView = rootView.findViewById(R.id.tv_avoidance_front_offset);
        backOffsetText = rootView.findViewById(R.id.tv_avoidance_back_offset);
        frequencyToggle = rootView.findViewById(R.id.tg_frequency);
        focalLengthInput = rootView.findViewById(R.id.edt_focal_len);
        disSensorStateView = rootView.findViewById(R.id.tv_dis_sensor_state);
    }

    /**
     * Implemented by the owner to close the panel when the return button is pressed.
     */
    public interface BackListener {
        void onBack();
    }
}
