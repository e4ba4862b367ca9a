/*
 * Runs a camera zoom panel: a compact pair of low and high zoom labels, and an expanded view with
 * a ruler and a radio group of stops at 1x, 5x, 10x, 20x and 30x. Ruler moves, stop taps and label
 * clicks all pass a progress value to progressSubject, whose handler from subscribeProgress sends
 * even values through SdkCommandSender.sendVoiceCode and shows the zoom text; a successful reply
 * updates the selected label. Stop positions come from readOpticalZoom and stay 0 until it
 * succeeds. bindView must run before initViews or any click, since it fills the view fields and
 * creates progressSubject.
 */
package app.midaro.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.FocusRulerView;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import ec.k_2;

import hc.b_2;

import app.ui.panel.BasePanel;

import app.util2.AppLog;
import app.util2.SizeFormatter;

import app.ack.AckCameraCurrentParameters;
import app.ack.AckGetOpticalZoom;

import app.control2.SdkCommandSender;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.ui.PersistentToast;

public class FocusController extends BasePanel implements View.OnClickListener {
    private FocusRulerView focusRuler;
    private TextView highFocusText;
    private TextView lowFocusText;
    private View singleFocusLayout;
    private RadioGroup multiFocusGroup;
    private PersistentToast zoomTip;
    private b_2 progressDisposable;
    private final Handler handler;
    /**
     * Created in subscribeProgress, which bindView calls; every path that changes zoom passes its
     * value here.
     */
    private yc.a_2<Integer> progressSubject;
    /**
     * Ruler position of the 5x stop, read from the camera and rounded up to even.
     */
    private int zoom5x;
    /**
     * zoom5x minus 2 before rounding, and the split between the low range (at or below it) and the
     * high range; 0 means the stops have not been read, which readOpticalZoom checks.
     */
    private int baseZoom;
    /**
     * Last zoom reported by the camera through onZoomChanged, 0 to 255.
     */
    private int currentProgress;
    private int zoom10x;
    private int zoom20x;
    private int zoom30x;
    /**
     * Built on the first scheduleHide; runs hideTask 3 seconds after the last restart.
     */
    private PeriodicTask debouncer;
    private final HideFocusTask hideTask = new HideFocusTask();

    class HideFocusTask implements Runnable {
        @Override
        public void run() {
            // Stops the repeating task first, so the hide happens once per scheduleHide rather
            // than every 3 seconds.
            FocusController.this.cancelDelayedHide();
            FocusController.this.focusRuler.setVisibility(View.GONE);
            FocusController.this.multiFocusGroup.setVisibility(View.GONE);
            FocusController.this.singleFocusLayout.setVisibility(View.VISIBLE);
        }
    }

    public FocusController(View rootView) {
        super(rootView);
        this.handler = new Handler(Looper.getMainLooper());
    }

    private String formatZoomLabel(int progress) {
        // Low range: 1 + 0.05 per step, so progress 20 shows 2.0X and 0 shows 1.0X. High range:
        // exact stops get fixed text, positions up to zoom5x show 5.0X, and others scale from the
        // base by 4.5, e.g. baseZoom 43 and progress 80 give (37 × 0.05 + 1) × 4.5 = 12.825. The
        // stop checks come first, so zoom10x = 68 shows 10.0X rather than the 10.125 the formula
        // would give.
        if (progress > this.baseZoom) {
            if (progress == this.zoom10x) {
                return "10.0X";
            }
            if (progress == this.zoom20x) {
                return "20.0X";
            }
            if (progress == this.zoom30x) {
                return "30.0X";
            }
            if (progress <= this.zoom5x) {
                return "5.0X";
            }
            return SizeFormatter.format(((progress - this.baseZoom) * 0.05f + 1.0f) * 4.5f, 1) + "X";
        }
        return SizeFormatter.format((progress * 0.05f) + 1.0f, 1) + "X";
    }

    private void subscribeProgress() {
        this.progressSubject = yc.a_2.x();
        this.progressSubject.s(xc.a_2.b()).k(gc.a_2.a()).a(new k_2<Integer>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void e(Throwable e) {
            }

            @Override
            public void f(b_2 d) {
                FocusController.this.progressDisposable = d;
            }

            @Override
            public void b(Integer value) {
                // Only even ruler positions are sent to the camera
                if (value.intValue() % 2 == 0) {
                    FocusController.this.sendFocusIndex(value);
                    FocusController.this.zoomTip.show(FocusController.this.formatZoomLabel(value.intValue()));
                }
            }
        });
    }

    private void onFocusRadioChecked(RadioGroup group, int checkedId) {
        View checkedView = group.findViewById(checkedId);
        // Acts only when the checked button is pressed, which separates user taps from the check()
        // calls made in syncFocusRadio and onClick.
        if (checkedView != null && checkedView.isPressed()) {
            scheduleHide();
            if (checkedId == R.id.rb_focus_30x) {
                // Each stop sets the ruler window bounded by it and a neighbour: 30x and 20x share
                // the 20x–30x window, 10x uses 10x–20x, 5x uses 5x–10x and 1x uses 0 to baseZoom.
                this.focusRuler.setRange(this.zoom30x, this.zoom20x);
                this.focusRuler.setValue(this.zoom30x);
                this.progressSubject.b(this.zoom30x);
            } else if (checkedId == R.id.rb_focus_20x) {
                this.focusRuler.setRange(this.zoom30x, this.zoom20x);
                this.focusRuler.setValue(this.zoom20x);
                this.progressSubject.b(this.zoom20x);
            } else if (checkedId == R.id.rb_focus_10x) {
                this.focusRuler.setRange(this.zoom20x, this.zoom10x);
                this.focusRuler.setValue(this.zoom10x);
                this.progressSubject.b(this.zoom10x);
            } else if (checkedId == R.id.rb_focus_5x) {
                this.focusRuler.setRange(this.zoom10x, this.zoom5x);
                this.focusRuler.setValue(this.zoom5x);
                this.progressSubject.b(this.zoom5x);
            } else if (checkedId == R.id.rb_focus_1x) {
                this.focusRuler.setRange(this.baseZoom, 0);
                this.focusRuler.setValue(0);
                this.progressSubject.b(0);
            }
        }
    }

    private void restoreProgress() {
        this.focusRuler.setValue(this.currentProgress);
    }

    private void restore5x() {
        this.focusRuler.setValue(this.zoom5x);
    }

    private void restoreSingleZoom() {
        this.focusRuler.setValue(this.currentProgress);
        this.focusRuler.setRange(this.baseZoom, 0);
    }

    /**
     * The label is only marked selected on success; baseZoom is the threshold between the high and
     * low label.
     */
    private void onFocusIndexResult(int progress, CmdResult result, Object extra) {
        AppLog.info("focus", "focusIndex=" + progress + "设置变焦返回： " + result.success);
        if (result.success) {
            updateTextSelection(progress > this.baseZoom);
        }
    }

    private void sendFocusIndex(int progress) {
        // The callback captures progress so the reply is judged against the value that was sent.
        SdkCommandSender.getInstance().sendVoiceCode(progress,
                (result, extra) -> onFocusIndexResult(progress, result, extra));
    }

    private void syncFocusRadio(int progress) {
        AppLog.info("focus", "progress=" + progress);
        // Only exact stop positions check a radio button; anything else clears the group, so a
        // ruler between stops shows no selection.
        if (progress == this.zoom30x) {
            this.multiFocusGroup.check(R.id.rb_focus_30x);
        } else if (progress == this.zoom20x) {
            this.multiFocusGroup.check(R.id.rb_focus_20x);
        } else if (progress == this.zoom10x) {
            this.multiFocusGroup.check(R.id.rb_focus_10x);
        } else if (progress == this.zoom5x) {
            this.multiFocusGroup.check(R.id.rb_focus_5x);
        } else if (progress == 0) {
            this.multiFocusGroup.check(R.id.rb_focus_1x);
        } else {
            this.multiFocusGroup.clearCheck();
        }
    }

    private void showMultiFocus() {
        this.focusRuler.setVisibility(View.VISIBLE);
        this.multiFocusGroup.setVisibility(View.VISIBLE);
        this.singleFocusLayout.setVisibility(View.GONE);
        // Selects the stop matching the camera-reported zoom, not the last value sent.
        syncFocusRadio(this.currentProgress);
        scheduleHide();
    }

    private void updateTextSelection(boolean highSelected) {
        // Exactly one of the two labels is selected at a time; onClick reads this to decide
        // whether to restore or jump.
        this.highFocusText.setSelected(highSelected);
        this.lowFocusText.setSelected(!highSelected);
    }

    private void updateFocusLabels(int progress) {
        String label = formatZoomLabel(progress);
        // The high range shows the live value on the high label and resets the low label to 1.0X;
        // otherwise the high label falls back to 5.0X.
        if (progress > this.baseZoom) {
            this.highFocusText.setText(label);
            this.lowFocusText.setText("1.0X");
            updateTextSelection(true);
            return;
        }
        this.lowFocusText.setText(label);
        this.highFocusText.setText("5.0X");
        updateTextSelection(false);
    }

    @Override
    public void initViews() {
        // Dragging pauses the auto-hide and releasing restarts it, so the expanded view stays up
        // while the user is on the ruler.
        this.focusRuler.setOnProgressChangedListener(new FocusRulerView.ProgressListener() {
            @Override
            public void onDragStart() {
                FocusController.this.cancelDelayedHide();
            }

            @Override
            public void onDragEnd() {
                FocusController.this.scheduleHide();
            }

            @Override
            public void onValueChanged(int value) {
                FocusController.this.syncFocusRadio(value);
                FocusController.this.progressSubject.b(value);
            }
        });
        this.lowFocusText.setOnClickListener(this);
        this.highFocusText.setOnClickListener(this);
        this.multiFocusGroup.setOnCheckedChangeListener((group, checkedId) -> onFocusRadioChecked(group, checkedId));
    }

    public void cancelDelayedHide() {
        // Nothing to stop before the first scheduleHide has built the task.
        if (this.debouncer != null) {
            this.debouncer.stop();
        }
    }

    public void readOpticalZoom() {
        // Reads the stops only once per relay session: a non-zero baseZoom means they are known,
        // and onRelayChanged(false) resets it.
        if (this.baseZoom == 0) {
            SdkCommandSender.getInstance().requestSensors(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object param) {
                    AppLog.info("focusruler", "getOpticalZoom=>" + param);
                    if (result.success) {
                        AckGetOpticalZoom ack = (AckGetOpticalZoom) param;
                        FocusController.this.zoom5x = ack.getOpticalZoom();
                        // Example: an optical zoom of 45 gives baseZoom 43, zoom10x (int) 67.44 =
                        // 67, zoom20x 111 and zoom30x 156; after the even rounding below the stops
                        // are 46, 68, 112 and 156, while baseZoom stays 43.
                        FocusController.this.baseZoom = FocusController.this.zoom5x - 2;
                        FocusController.this.zoom10x = (int) (FocusController.this.baseZoom + 24.444444444444446);
                        FocusController.this.zoom20x = (int) (FocusController.this.baseZoom + 68.88888888888889);
                        FocusController.this.zoom30x = (int) (FocusController.this.baseZoom + 113.33333333333333);
                        // Odd stops are bumped up by one so they pass the even-only filter in
                        // subscribeProgress.
                        if (FocusController.this.zoom5x % 2 != 0) {
                            FocusController.this.zoom5x++;
                        }
                        if (FocusController.this.zoom10x % 2 != 0) {
                            FocusController.this.zoom10x++;
                        }
                        if (FocusController.this.zoom20x % 2 != 0) {
                            FocusController.this.zoom20x++;
                        }
                        if (FocusController.this.zoom30x % 2 != 0) {
                            FocusController.this.zoom30x++;
                        }
                        AppLog.info("focusruler", "focus10xValue=" + FocusController.this.zoom10x + ", focus20xValue=" + FocusController.this.zoom20x + ",focus30xValue" + FocusController.this.zoom30x);
                    }
                }
            });
        }
    }

    public void setLayoutVisible(boolean visible) {
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onZoomChanged(byte value) {
        // Masks the signed byte to 0–255, so (byte) -56 becomes 200.
        this.currentProgress = value & 255;
        updateFocusLabels(this.currentProgress);
    }

    public void scheduleHide() {
        if (this.debouncer == null) {
            // Uses the main-looper Handler from the constructor, so hideTask changes views on the
            // UI thread; stop then start restarts the 3-second countdown.
            this.debouncer = PeriodicTask.builder().setInitialDelay(3.0d).setPeriod(3.0d).setHandlerTask(this.handler, this.hideTask).build();
        }
        if (this.debouncer != null) {
            this.debouncer.stop();
            this.debouncer.start();
        }
    }

    @Override
    public void onRelayChanged(boolean inRelay) {
        // Entering relay reads the stops; leaving clears baseZoom so the next entry reads them
        // again.
        if (inRelay) {
            readOpticalZoom();
        } else {
            this.baseZoom = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();

        if (id == this.highFocusText.getId()) {
            // Both labels open the expanded view unless camera parameters exist and report a group
            // B or supported resolution together with the special camera mode; the zoom change
            // below runs either way.
            if (params != null) {
                if (!(params.isVideoResolutionGroupB() || params.isVideoResolutionSupported())
                        || !params.isCameraModeSpecial()) {
                    showMultiFocus();
                }
            } else {
                showMultiFocus();
            }
            // Already on the high range: after 60 ms the ruler goes back to the current camera
            // zoom; otherwise zoom jumps to the 5x stop and the window moves to 5x–10x.
            if (this.highFocusText.isSelected()) {
                this.focusRuler.postDelayed(() -> restoreProgress(), 60);
            } else {
                // check() below fires onFocusRadioChecked, which ignores it because the button is
                // not pressed, so this is the only send.
                this.progressSubject.b(this.zoom5x);
                this.multiFocusGroup.check(R.id.rb_focus_5x);
                this.focusRuler.setRange(this.zoom10x, this.zoom5x);
                this.focusRuler.postDelayed(() -> restore5x(), 60);
            }
        } else if (id == this.lowFocusText.getId()) {
            if (params != null) {
                if (!(params.isVideoResolutionGroupB() || params.isVideoResolutionSupported())
                        || !params.isCameraModeSpecial()) {
                    showMultiFocus();
                }
            } else {
                showMultiFocus();
            }
            // Already on the low range: after 60 ms restore the current zoom and the 0 to baseZoom
            // window; otherwise send 0 and move the ruler to 1x at once.
            if (this.lowFocusText.isSelected()) {
                this.focusRuler.postDelayed(() -> restoreSingleZoom(), 60);
            } else {
                this.progressSubject.b(0);
                this.multiFocusGroup.check(R.id.rb_focus_1x);
                this.focusRuler.setRange(this.baseZoom, 0);
                this.focusRuler.setValue(0);
            }
        }
    }

    @Override
    public void bindView(View rootView) {
        this.focusRuler = (FocusRulerView) rootView.findViewById(R.id.sb_switch_focus);
        this.highFocusText = (TextView) rootView.findViewById(R.id.tv_high_focus);
        this.lowFocusText = (TextView) rootView.findViewById(R.id.tv_low_focus);
        this.singleFocusLayout = rootView.findViewById(R.id.layout_focus_single);
        this.multiFocusGroup = (RadioGroup) rootView.findViewById(R.id.layout_focus_multi);
        this.zoomTip = new PersistentToast.Builder(this.context, 0).setTextColor(this.context.getResources().getColor(R.color.x8_normal_green)).build();
        // Called last, after zoomTip exists, since the handler shows text through it.
        subscribeProgress();
    }
}
