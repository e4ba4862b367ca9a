/*
 * Runs the left flight-action panel: return, take-off and landing buttons, plus a suspend button
 * that replaces them while an automatic task runs. The owner sets the task type and controller and
 * calls showTaskStartingTip, which moves taskState from IDLE to RUNING. The suspend button or the
 * confirm dialog later calls handleTaskExit, whose command callbacks set WAIT_EXIT on success or
 * RUNING on failure. updateFlightState and onRelayChanged decide which buttons show and which are
 * enabled. A countdown starts when the mode flag in onHeartbeatChanged falls from 1 to 0, and when
 * it fires it resends the cruise-control start if the stored setting is on.
 */
package app.midaro.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;

import x8.display.StateHolder;

import app.state.ExitState;

import app.ui.panel.BasePanel;

import app.util2.AppLog;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.control2.CommandSender;
import app.control2.ControlSender;

import app.ack.AutoFcHeart;

import app.playback.ModeStateMessage;

import app.core2.DroneHub;
import app.core2.SettingsState;

public class TakeoffLandingPanel extends BasePanel implements DoubleButtonDialog.ButtonClickListener  {
	private RelativeLayout containerLayout;
	private ImageButton courseReversalButton;
	private ImageButton takeOffButton;
	private ImageButton landingButton;
	private Button suspendButton;
	private ControlSender taskController;
	/**
	 * Selects the exit command and labels. Types 2, 3, 7, 8, 9 and 20 are handled; any other value
	 * changes only the state.
	 */
	private int taskType;
	private boolean enabled= true;
	/**
	 * IDLE until showTaskStartingTip runs. It is STOP while an exit command is pending, then
	 * WAIT_EXIT on success or RUNING on failure. Only RUNING lets the confirm dialog's right
	 * button send an exit.
	 */
	private ExitState taskState = ExitState.IDLE;
	private X8sMainActivity activity;
	/**
	 * Previous mode flag seen by onHeartbeatChanged; starts at 0.
	 */
	private byte lastHeartbeat;
	private MidaRoDialogs flightActions;
	/**
	 * True when the last heartbeat's control type was 3; selects the take-off dialog variant.
	 */
	private boolean vpuMode;
	private StateHolder stateChecker;
	private DoubleButtonDialog confirmDialog;
	/**
	 * Its task stops itself before restoring cruise control, so each start leads to one restore
	 * attempt after the 1.5 interval.
	 */
	private final PeriodicTask countdownTimer;

	public TakeoffLandingPanel(View view, X8sMainActivity activity, StateHolder stateChecker) {
		super(view);
		this.activity = activity;
		this.stateChecker = stateChecker;
		this.flightActions = new MidaRoDialogs();
		this.flightActions.setActivity(activity);
		this.countdownTimer = PeriodicTask.startPeriodic(1.5, null, new Runnable() { @Override public void run() { TakeoffLandingPanel.this.countdownTimer.stop(); restoreCruiseControl(); } });
    }

	/** Show take-off button for ground state, landing button for flight state. */
	private void updateButtonVisibility(boolean onGround) {
		courseReversalButton.setVisibility(onGround ? View.INVISIBLE : View.VISIBLE);
		landingButton.setVisibility(onGround ? View.INVISIBLE : View.VISIBLE);
		takeOffButton.setVisibility(onGround ? View.VISIBLE : View.INVISIBLE);
	}
	/**
	 * The state goes to STOP before the command is sent, so a second confirm can't resend while
	 * the reply is pending. Types 7 and 8 both use exitReturnHome, and 9 uses exitLanding. Type 20
	 * goes through CommandSender instead of taskController.
	 */
	private void handleTaskExit() {
		taskState = ExitState.STOP;
		AppLog.debug("taskExit", taskType + "==========");
		if (taskType == 2) {
			taskController.exitTakeoff(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					if(result.isSuccess())taskState = ExitState.WAIT_EXIT;
					else taskState = ExitState.RUNING;
				}
			});
		} else if (taskType == 3) {
			taskController.exitLanding(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					if(result.isSuccess())taskState = ExitState.WAIT_EXIT;
					else taskState = ExitState.RUNING;
				}
			});
		} else if (taskType == 7) {
			taskController.exitReturnHome(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					AppLog.debug("taskExit", taskType + "==========" + result.isSuccess());
					if(result.isSuccess()){
						taskState = ExitState.WAIT_EXIT;
						AppLog.debug("taskExit", taskType + "====isSuccess======" + taskState);
					}else {
						taskState = ExitState.RUNING;
						// Only a failure report of 0x32 shows the return-home error toast; other
						// failures just restore RUNING.
						if(result.getMsgRpt()== 0x32)X8ToastUtil.showToast(rootView.getContext(),getText(R.string.x8_ai_fly_return_home_error),Toast.LENGTH_SHORT);
					}
				}
			});
		} else if (taskType == 8) {//Disconnect returns
			taskController.exitReturnHome(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					if(result.isSuccess())taskState = ExitState.WAIT_EXIT;
					else taskState = ExitState.RUNING;
				}
			});
		}
		else if (taskType == 9) {
			taskController.exitLanding(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					if(result.isSuccess())taskState = ExitState.WAIT_EXIT;
					else taskState = ExitState.RUNING;
				}
			});
		}if (taskType == 20) {
			CommandSender.getInstance().exitCruiseControl(new ResultCallback() {
				@Override
				public void onResult(CmdResult result, Object extra) {
					if(result.isSuccess())taskState = ExitState.WAIT_EXIT;
					else taskState = ExitState.RUNING;
				}
			});
		}
	}
	/**
	 * Shared guard for the three action buttons: while a panorama is shooting, it shows a long tip
	 * and returns true so that the click is dropped.
	 */
	private boolean blockIfPanoramaActive(){
		boolean state= DroneHub.getInstance().getLinkManager().isPanoramaShooting();
		if(state){
			TipsToast.popup(activity, rootView.getContext().getString(R.string.x8_main_panorama_take_hint1), Toast.LENGTH_LONG);
			return true;
		}else{
			return false;
		}
	}
	private void disableButtons() {
		courseReversalButton.setEnabled(false);
		landingButton.setEnabled(false);
		takeOffButton.setEnabled(false);
		suspendButton.setVisibility(View.GONE);
	}
	@SuppressLint("SetTextI18n")
	private void showSuspendButton(boolean show ,String text) {
		containerLayout.setVisibility(show? View.GONE: View.VISIBLE);
		suspendButton.setVisibility(show? View.VISIBLE : View.GONE);
		suspendButton.setText(text);
	}
	private static void onCruiseStatusChanged(CmdResult result, Object extra) {
		AppLog.info("leftControl","\u5f00\u542f\u5b9a\u901f\u5de1\u822a:" + result);
	}
	/**
	 * Sends the start only when the stored flag is true; the result is only logged.
	 */
	private void restoreCruiseControl() {
		if (SPStoreManager.getInstance().getBoolean("sp_key_cruise_control_is_on")) {
			CommandSender.getInstance().startCruiseControl((result, extra) -> onCruiseStatusChanged(result,extra));
		}
	}
	/**
	 * With isGyroNormal true, both buttons open the landing dialog; otherwise they open the
	 * take-off dialog, passing vpuMode.
	 */
	private void toggleFlightAction() {
		if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
			this.flightActions.showLandingDialog();
		} else {
			this.flightActions.showTakeoffDialog(this.vpuMode);
		}
	}
	public void showContainer() {
		this.containerLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Ignored unless the state is IDLE, so repeated calls while a task runs don't show the tip
	 * again. Type 20 also shows a toast on entry, and an unknown type still moves to RUNING
	 * without changing the UI.
	 */
	public  void showTaskStartingTip(){
		if( taskState == ExitState.IDLE) {
			taskState = ExitState.RUNING;
			if (taskType == 2) {
				showSuspendButton(true,getText(R.string.x8_ai_fly_take_off));
			} else if (taskType == 3) {
				showSuspendButton(true,getText(R.string.x8_ai_fly_land_off));
			} else if (taskType == 7) {
				showSuspendButton(true,getText(R.string.x8_ai_fly_return_home));
			} else if (taskType == 8) {
				showSuspendButton(true,getText(R.string.x8_ai_fly_disconnect_return_home));
			} else if (taskType == 9) {
				showSuspendButton(true,getText(R.string.x8_ai_fly_lowpower_return_home));
			} else if (taskType == 20) {
				showSuspendButton(true,getText(R.string.x8d_cruise_control_running));
				X8ToastUtil.showToast(context, context.getString(R.string.x8d_cruise_control_entered), Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	public void initViews() {
		this.courseReversalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(blockIfPanoramaActive())return;
				flightActions.showReturnHomeDialog();
			}
		});// Return button
		this.takeOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(blockIfPanoramaActive())return;
				toggleFlightAction();
			}
		});
		this.landingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(blockIfPanoramaActive())return;
				toggleFlightAction();
			}
		});
		this.suspendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 20 exits at once, with no confirmation and no taskState check. Other types
				// go through the confirm dialog, whose right button reaches onRightClick.
				if (taskType == 20) {
					handleTaskExit();
				}else{
					showConfirmDialog();
				}
			}
		});
	}
	/**
	 * Acts only on a change, so repeated reports are ignored; enabled starts true, so the first
	 * false report takes effect. Turning off shows the ground buttons, disables them all, hides
	 * the suspend button and forgets any running task. Turning on enables nothing; that is left to
	 * updateFlightState.
	 */
	@Override
	public void onRelayChanged(boolean enabled) {
		if(enabled!=this.enabled){
			this.enabled=enabled;
			if(!enabled){
				updateButtonVisibility(true);
				disableButtons();
				taskState = ExitState.IDLE;
			}
		}
	}
	@Override public void onLeftClick() {}
	@Override public void onRightClick() {
		// Only a running task can be exited here; STOP and WAIT_EXIT ignore repeat confirms.
		if(taskState == ExitState.RUNING)handleTaskExit();
	}
	/**
	 * Hides the container with GONE through setContainerVisible(false).
	 */
	public void showLandingPanel() {
		setContainerVisible(false);
	}
	/** Hide the container and suspend button. */
	public void hideContainer() {
		// INVISIBLE keeps the views' space in the layout, unlike setContainerVisible(false), which
		// uses GONE.
		this.containerLayout.setVisibility(View.INVISIBLE);
		this.suspendButton.setVisibility(View.INVISIBLE);
	}
	/** Reset to idle state. */
	public void resetToIdle() {
		// Shows the container again, hides the suspend button and clears its label.
		showSuspendButton(false,"");
		taskState = ExitState.IDLE;
	}

    /**
     * A null heartbeat clears vpuMode. The two checks are independent: isGyroNormal shows the
     * airborne buttons and enables return, while isCompassOk shows the ground buttons and disables
     * return. If both hold, the second block runs last, so its ground layout wins.
     */
    public void updateFlightState(AutoFcHeart heartbeat) {
        this.vpuMode = heartbeat != null && heartbeat.getCtrlType() == 3;
        SettingsState aircraft = DroneHub.getInstance().getAircraft();
        if (aircraft.isGyroNormal()) {
            updateButtonVisibility(false);
            this.courseReversalButton.setEnabled(true);
            // Landing is enabled in pilot mode or in mode 2 or 3.
            landingButton.setEnabled(DroneHub.getInstance().getAircraft().isPilotMode()||
                    (DroneHub.getInstance().getAircraft().getMode()==3)||(DroneHub.getInstance().getAircraft().getMode()==2));
        }
		if (aircraft.isCompassOk()) {
			updateButtonVisibility(true);
			// Take-off needs isLandingReady and mode 2 or 3; mode 1 keeps it disabled even when
			// ready.
			if (aircraft.isLandingReady()){
				takeOffButton.setEnabled((DroneHub.getInstance().getAircraft().getMode()==3)
						||(DroneHub.getInstance().getAircraft().getMode()==2));
			} else {
				takeOffButton.setEnabled(false);
			}
			courseReversalButton.setEnabled(false);
		}
    }

	/**
	 * With flags 1, 1, 0, the timer starts on the third report; 0 then 1 stops it. Other values,
	 * such as 2, trigger neither and just become the new previous flag.
	 */
	public void onHeartbeatChanged(ModeStateMessage stateMsg) {
		byte currentFlag = stateMsg.getMode();
		// Cruise flag changed from active to inactive: start
		if(lastHeartbeat == 1 && currentFlag == 0) {
			countdownTimer.start();
		}
		// Cruise flag changed from inactive to active: stop
		if (lastHeartbeat == 0 && currentFlag == 1) {
			countdownTimer.stop();
		}
		lastHeartbeat = currentFlag;
	}
	/**
	 * With a remote signal, the buttons are set from aircraft state without a heartbeat, so
	 * vpuMode becomes false; without a signal, every action button is disabled.
	 */
	@Override
	public void bindView(View v) {
		this.contentView = v.findViewById(R.id.main_left_layout);
		this.courseReversalButton = (ImageButton) v.findViewById(R.id.course_reversal_button);
		this.containerLayout = (RelativeLayout) v.findViewById(R.id.container_button);
		this.takeOffButton = (ImageButton) v.findViewById(R.id.take_off_button);
		this.landingButton = (ImageButton) v.findViewById(R.id.landing_button);
		this.suspendButton = (Button) v.findViewById(R.id.suspend_button);
		if(DroneHub.getInstance().getAircraft().hasRemoteSignal())updateFlightState(null);
		else disableButtons();
	}
	public void showContainer2() {
		this.containerLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the container only when the state holder reports idle; otherwise visibility is left as
	 * it is.
	 */
	public void showContainerIfChecked() {
		if (stateChecker.isIdle()) {
            containerLayout.setVisibility(View.VISIBLE);
        }
	}
	public void setTaskController(ControlSender controller) {
		this.taskController = controller;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	/** Set the container visibility. */
	public void setContainerVisible(boolean visible) {
		this.containerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Titles and bodies exist for types 2, 3, 7, 8 and 9; type 20 never reaches here from the
	 * suspend button, and any other type gets empty strings. This panel is the dialog's listener,
	 * so its right button leads to onRightClick.
	 */
	public void showConfirmDialog() {
		String title = "";
		String content = "";
		if(taskType== 2){
			title=rootView.getContext().getString(R.string.x8_ai_fly_take_off);
			content=rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
		}else if((taskType== 3)){
			title=rootView.getContext().getString(R.string.x8_ai_fly_land_off);
			content=rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
		}else if((taskType== 7)){
			title=rootView.getContext().getString(R.string.x8_ai_fly_return_home);
			content=rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
		}else if((taskType== 8)){
			title=rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
			content=rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
		}else if((taskType== 9)){
			title=rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
			content=rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
		}
		// A new dialog is built on each call, replacing the previous reference.
		confirmDialog = new DoubleButtonDialog(rootView.getContext(), title,content,this);
		confirmDialog.show();
	}
}
