/*
 * Drives the execution screen of an AI aerial photography mode. onShow inflates the layout, wires
 * the click handlers and creates an AiSensitivityPanel helper. A side sheet slides in for mode 1
 * (sensitivity editing) or for any other mode (heading lock angle), and slides out again on
 * confirm or a tap on the blank area. Exiting runs from the back button to a confirm dialog, then
 * setAiMode(0); only on success is the local AI mode cleared, the panel reset and the listener
 * told onStateChanged(true). A lost link while the panel is open clears the mode locally and
 * reports onStateChanged(false). setPanelListener must be called before onShow, and bindMission
 * before any sensitivity save or exit command.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import ai.mode.panel.AiSensitivityPanel;
import app.ack.AckGetSensitivity;
import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.ToggleStateCallback;
import app.callbacks.VisibilityPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.image.BitmapCache;
import app.mapconfig.MapConfigurator;

public class AiFollowPanel extends VisibilityPanel implements View.OnClickListener {
  private ImageView followBackButton;
  private View lockNextLayout;
  private View lockNextBlankLayout;
  private ImageView changeAngleButton;
  private ImageView lockBgView;
  private ImageView lockAngleView;
  /**
   * Horizontal offset of the side sheet when it is hidden. It is re-read from MapConfigurator each
   * time the sheet slides in, and the slide-out reuses that value.
   */
  protected int translationDistance;
  /**
   * True while the side sheet is slid in. It keeps repeated show or hide requests from animating
   * again.
   */
  private boolean isPanelShown;
  private Button confirmButton;
  private View aerialSensityLayout;
  private View setAngleLayout;
  private View flagSmallLayout;
  private TextView taskTipView;
  private TextView lockAngleText;
  private String tipFormat;
  private ImageView editButton;
  private CustomDoubleDialog exitDialog;
  private X8sMainActivity mainActivity;
  private ToggleStateCallback panelListener;
  private AiSensitivityPanel headingLockHelper;
  private CommandSender missionController;
  /**
   * Despite its name, this is set true in onShow and false in reset, so it marks the panel as open
   * for onConnectionChanged.
   */
  protected boolean isAnimating;

  public AiFollowPanel(X8sMainActivity activity, View rootView) {
    super(rootView);
    translationDistance = MapConfigurator.panelSlideDistance;
    this.mainActivity = activity;
  }

  @Override
  public void initViews() {

  }

  @Override
  public void bindView(View root) {

  }

  @Override
  public void reset() {
    // Cleared before closing so that a later lost link does not call stopAiFollow again.
    isAnimating = false;
    super.reset();
  }

  @Override
  public void onConnectionChanged(boolean connected) {
    // Only a lost link while the panel is open clears the AI mode and closes the panel.
    if (isAnimating && !connected) {
      stopAiFollow();
    }
  }

  @Override
  public void onShow() {
    isAnimating = true;
    // With attachToRoot true, inflate returns rootView itself, so the lookups through panelView
    // and through rootView search the same tree.
    panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_aerial_photograph_excute_layout, (ViewGroup) rootView, true);
    followBackButton = (ImageView) panelView.findViewById(R.id.img_ai_follow_back);
    lockNextLayout = rootView.findViewById(R.id.v_x8_head_lock_next);
    lockNextBlankLayout = rootView.findViewById(R.id.x8_head_lock_next_blank);
    changeAngleButton = (ImageView) panelView.findViewById(R.id.img_change_angle);
    lockBgView = (ImageView) rootView.findViewById(R.id.img_lock_bg);
    lockAngleView = (ImageView) rootView.findViewById(R.id.img_lock_angle);
    lockBgView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
    lockAngleView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
    confirmButton = (Button) rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
    aerialSensityLayout = rootView.findViewById(R.id.rl_aerail_sensity);
    setAngleLayout = rootView.findViewById(R.id.rl_head_lock_setangle);
    editButton = (ImageView) rootView.findViewById(R.id.img_edit);
    flagSmallLayout = panelView.findViewById(R.id.rl_flag_small);
    taskTipView = (TextView) panelView.findViewById(R.id.tv_task_tip);
    flagSmallLayout.setOnClickListener(this);
    lockAngleText = (TextView) rootView.findViewById(R.id.tv_lock_angle);
    tipFormat = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
    // The heading readout starts at 60 degrees until the first onAttitudeUpdate replaces it.
    lockAngleText.setText(String.format(tipFormat, 60f));
    lockAngleView.setRotation(60f);
    // panelListener must be set through setPanelListener before onShow, or this throws.
    panelListener.onShow();
    followBackButton.setOnClickListener(this);
    changeAngleButton.setOnClickListener(this);
    lockNextBlankLayout.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    editButton.setOnClickListener(this);
    // The helper exists only after onShow, so showHeadingLock and hideLockNext must not run before
    // it.
    headingLockHelper = new AiSensitivityPanel(rootView);
    super.onShow();
  }

  public void showHeadingLock(final int mode) {
    lockNextLayout.setVisibility(View.VISIBLE);
    lockNextBlankLayout.setVisibility(View.VISIBLE);
    // If the sheet is already in, a second request only keeps it visible and re-enters fullscreen;
    // it neither switches mode nor slides again.
    if (!isPanelShown) {
      headingLockHelper.setMode(mode);
      // Mode 1 shows the sensitivity layout with a save button and loads the stored settings.
      // Every other value shows the angle layout with an update button.
      if (mode == 1) {
        aerialSensityLayout.setVisibility(View.VISIBLE);
        setAngleLayout.setVisibility(View.GONE);
        headingLockHelper.setTitle(mainActivity.getString(R.string.x8_ai_aerail_graph_next_title));
        confirmButton.setText(mainActivity.getString(R.string.x8_save));
        headingLockHelper.loadSettings();
      } else {
        aerialSensityLayout.setVisibility(View.GONE);
        setAngleLayout.setVisibility(View.VISIBLE);
        headingLockHelper.setTitle(mainActivity.getString(R.string.x8_ai_heading_lock_update));
        confirmButton.setText(mainActivity.getString(R.string.x8_ai_fly_lines_point_action_update));
      }
      isPanelShown = true;
      translationDistance = MapConfigurator.panelSlideDistance;
      // Slides from translationDistance to 0 over 300 ms. For example, a distance of 400 starts
      // the sheet 400 px to the right of its resting place.
      ObjectAnimator slideInAnim = ObjectAnimator.ofFloat(lockNextLayout, "translationX", new float[]{translationDistance, 0.0F});
      slideInAnim.setDuration(300L);
      slideInAnim.start();
    }

    mainActivity.setFullscreenState(true);
  }


  public void hideLockNext() {
    lockNextBlankLayout.setVisibility(View.GONE);
    if (isPanelShown) {
      isPanelShown = false;
      // This reverses the slide-in. GONE is applied only when the animation ends, so the sheet
      // stays visible while it moves out.
      ObjectAnimator slideOutAnim = ObjectAnimator.ofFloat(lockNextLayout, "translationX", new float[]{0.0F, translationDistance});
      slideOutAnim.setDuration(300L);
      slideOutAnim.start();
      slideOutAnim.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          lockNextLayout.setVisibility(View.GONE);
        }
      });
    }

    mainActivity.setFullscreenState(false);
    // Sensitivity values are pushed on every hide of a mode-1 session. This includes a tap on the
    // blank area, not just confirm, and it happens even when the sheet was not shown.
    if (headingLockHelper.isModeOne()) {
      applyHeadingValues();
    }
  }

  /**
   * Used on a lost link. It clears the AI mode locally without sending a command and reports
   * false, unlike exitAndStop, which reports true.
   */
  public void stopAiFollow() {
    DroneHub.getInstance().getAircraft().clearAiMode();
    hideAndReset();
    if (panelListener != null) {
      panelListener.onStateChanged(false);
    }
  }

  /**
   * Stores the controller that applyHeadingValues and sendExitCommand use, so it must be called
   * before them.
   */
  public void bindMission(CommandSender missionController) {
    this.missionController = missionController;
    missionController.getBrakeSensitivity(new ResultCallback<AckGetSensitivity>() {
      @Override
      public void onResult(CmdResult result, AckGetSensitivity ack) {
      }
    });
    this.missionController.getSensitivity(new ResultCallback<AckGetSensitivity>() {
      @Override
      public void onResult(CmdResult result, AckGetSensitivity ack) {
      }
    });
  }

  public void setPanelListener(ToggleStateCallback listener) {
    this.panelListener = listener;
  }

  public void applyHeadingValues() {
    // Both progress values are read now and captured for the callbacks. The aircraft's local copy
    // is updated only when the drone confirms success.
    final int brakingValue = headingLockHelper.getBrakingProgress();
    final int yawValue = headingLockHelper.getYawProgress();
    missionController.setBrakeSensitivity(new ResultCallback<Object>() {
      @Override
      public void onResult(CmdResult result, Object ack) {
        if (result.isSuccess()) {
          DroneHub.getInstance().getAircraft().setBrakingSensitivity(brakingValue);
        }
      }
    }, brakingValue, brakingValue);
    missionController.setYawSensitivity(new ResultCallback<Object>() {
      @Override
      public void onResult(CmdResult result, Object ack) {
        if (result.isSuccess()) {
          DroneHub.getInstance().getAircraft().setYawSensitivity(yawValue);
        }
      }
    }, yawValue);
  }

  public void sendExitCommand() {
    // Requests AI mode 0. If the command fails nothing happens, and the panel stays open.
    missionController.setAiMode(0, (result, ack) -> finishAndExit(result, ack));
  }

  private void finishAndExit(CmdResult result, Object ack) {
    if (result.isSuccess()) {
      onAiExited();
    }
  }

  private void exitAndStop() {
    DroneHub.getInstance().getAircraft().clearAiMode();
    hideAndReset();
    if (panelListener != null) {
      panelListener.onStateChanged(true);
    }
  }

  /**
   * reset runs first and clears isAnimating, so a lost link after this no longer triggers
   * stopAiFollow. Only then is the listener told to hide.
   */
  private void hideAndReset() {
    reset();
    if (panelListener != null) {
      panelListener.onHide();
    }
  }

  public void showExitDialog() {
    String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
    String message = rootView.getContext().getString(R.string.x8_ai_aerail_graph_exite_tip);
    exitDialog = new CustomDoubleDialog(rootView.getContext(), title, message, new CustomDoubleDialog.ButtonClickListener() {
      @Override
      public void onLeftClick() {

      }

      @Override
      public void onRightClick() {
        // Only the right button sends the exit command. Local cleanup waits for the command's
        // success callback.
        sendExitCommand();
      }
    });
    exitDialog.show();
  }

  /**
   * Needs onShow to have run, since the text and arrow views are looked up there. The heading both
   * fills the tip format and rotates the arrow by the same angle.
   */
  public void onAttitudeUpdate(FlightStatus status) {
    float angle = status.getHeading();
    lockAngleText.setText(String.format(tipFormat, angle));
    lockAngleView.setRotation(angle);
  }

  public void onAiExited() {
    exitAndStop();
  }

  @Override
  public void onClick(View v) {
    // The edit button opens mode 1 and the change-angle button opens mode 2. The blank area and
    // the confirm button both close the sheet through hideLockNext.
    int id = v.getId();
    if (id == R.id.img_ai_follow_back) {
      showExitDialog();
    } else if (id == R.id.img_change_angle) {
      showHeadingLock(2);
    } else if (id == R.id.x8_head_lock_next_blank) {
      hideLockNext();
    } else if (id == R.id.btn_ai_follow_confirm_ok) {
      hideLockNext();
    } else if (id == R.id.img_edit) {
      showHeadingLock(1);
    } else if (id == R.id.rl_flag_small) {
      // The small flag toggles the task tip between visible and gone.
      if (taskTipView.getVisibility() == View.VISIBLE) {
        taskTipView.setVisibility(View.GONE);
      } else {
        taskTipView.setVisibility(View.VISIBLE);
      }
    }
  }

}
