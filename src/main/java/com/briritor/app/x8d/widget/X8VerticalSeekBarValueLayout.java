/*
 * Wraps a vertical seek bar and a floating value label for picking a value between MIN_PROGRESS
 * (20) and a mode-dependent maximum. The value is shown as value/20 with an "x" suffix and sent to
 * the aircraft as value minus 20. The bar itself works in offsets from 0 to maxProgress -
 * MIN_PROGRESS, so each conversion adds or subtracts 20. Dragging feeds a PublishSubject,
 * debounced by 500 ms, before sendProgressToAircraft runs, while stepProgress sends at once.
 * setMinMax sets the maximum from the camera mode or a mode query and reads the current value
 * back, and a failed send rolls the bar back to confirmedValue.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.common.foundation.PeriodicTask;

import io.reactivex.Observer;

import app.midaro.ui.TimeoutSource;
import app.ack.AckValue;
import app.ack.CameraStateAdvAck;
import app.ack.ParamValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.provider.ProviderHolder;
import app.rx.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import com.briritor.app.x8p.widget.X8VerticalSeekBar;

import java.util.concurrent.TimeUnit;

public class X8VerticalSeekBarValueLayout extends RelativeLayout implements
        X8VerticalSeekBar.OnSlideChangeListener {

    private View rootView;
    private X8VerticalSeekBar seekBar;
    private TextView valueText;
    /**
     * Upper end of the value range; with the default of 60 the bar spans 0 to 40.
     */
    private int maxProgress = 60;
    /**
     * Lower end of the value range and the offset between value and bar progress; a value of 20
     * shows as 1.00x.
     */
    private static int MIN_PROGRESS = 20;
    private int currentValue = 0;
    /**
     * Last value handed to the aircraft or set directly; the debounced observer drops any value
     * equal to it.
     */
    private int lastSentValue = 0;
    /**
     * Last value the aircraft accepted or reported, used as the rollback target when a send fails.
     * Its starting value of 0 is clamped to 20 by setProgress.
     */
    private int confirmedValue = 0;
    private boolean showTextRight = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    private PeriodicTask animator;
    private Disposable disposable;
    private PublishSubject<Integer> valueSubject;
    private String unit;

    private static int MAX_PROGRESS_LARGE = 60;
    private static int MAX_PROGRESS_MEDIUM = 40;
    private static int MAX_PROGRESS_SMALL = 36;
    private static int MAX_PROGRESS_MIN = 24;

    class TimeoutTask implements Runnable {

        @Override
        public void run() {
            // No timeout listener is kept, so there is nothing to notify.
        }
    }

    private final TimeoutTask timeoutTask = new TimeoutTask();

    /**
     * Builds the periodic task on first use. Each later call stops and restarts it, so the initial
     * delay of 3.0 is counted again from the latest call.
     */
    public void playAnimation() {
        if (animator == null) {
            animator = PeriodicTask.builder()
                    .setInitialDelay(3.0)
                    .setPeriod(3.0).setHandlerTask(handler, timeoutTask).build();
        }
        if (animator != null) {
            animator.stop();
            animator.start();
        }
    }
    public void stopAnimation() {
        if (animator != null) animator.stop();
    }

    public X8VerticalSeekBarValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
        setupValueStream();
    }

    private void initializeViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.x8d_vertical_seek_bar_value_layout, this, true);
        seekBar = rootView.findViewById(R.id.verticalSeekBar);
        valueText = rootView.findViewById(R.id.tv_value);
        seekBar.setProgress(0);
        seekBar.setMaxProgress(maxProgress - MIN_PROGRESS);
        seekBar.setOrientation(0);
        // measure(0, 0) passes an unspecified spec, giving natural heights that initHeights can
        // use before any layout pass has run.
        rootView.measure(0, 0);
        valueText.measure(0, 0);
        seekBar.initHeights(rootView.getMeasuredHeight(), valueText.getMeasuredHeight());
        seekBar.setOnSlideChangeListener(this);
        unit = "x";
    }

    private void setupValueStream() {
        valueSubject = PublishSubject.create();
        // Delivers the debounced result on the main thread, so onNext can touch views and the
        // fields that the UI callbacks also write.
        valueSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(ProviderHolder.getSecondary())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (lastSentValue != integer) {
                            lastSentValue = integer;
                            sendProgressToAircraft(lastSentValue);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onSlideEnd(X8VerticalSeekBar verticalSeekBar, int currValue) {
        // Re-emits the final value 510 ms after release, just past the debounce window. If the
        // debounced value has already gone out, the lastSentValue check in onNext drops this one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                valueSubject.onNext(currentValue);
            }
        }, 510);
        playAnimation();
    }

    @Override
    public void onSlideStart(X8VerticalSeekBar verticalSeekBar, int currValue) {
        stopAnimation();
    }

    @Override
    public void onProgressChanged(X8VerticalSeekBar verticalSeekBar, int currValue) {
        // With the text on the right, the bar is pushed right by the label's measured width and
        // the label follows the thumb only vertically. Otherwise the label is placed at the
        // thumb's x and y.
        if (showTextRight) {
            RelativeLayout.LayoutParams sbParams=new RelativeLayout.LayoutParams(seekBar.getLayoutParams());
            sbParams.setMargins(valueText.getMeasuredWidth(),0,0,0);
            seekBar.setLayoutParams(sbParams);
            ViewGroup.MarginLayoutParams lps = new RelativeLayout.LayoutParams(valueText.getLayoutParams());
            lps.setMargins(0, seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(lps);
        } else {
            ViewGroup.MarginLayoutParams lps = new RelativeLayout.LayoutParams(valueText.getLayoutParams());
            lps.setMargins(seekBar.getDestX(), seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(lps);
        }
        // currValue is a bar offset, so 20 gives currentValue 40, shown as "2.00x". The decimal
        // separator follows the default locale.
        this.currentValue = currValue + MIN_PROGRESS;
        String formattedValue = String.format("%.2f", currentValue / 20f);
        valueText.setText(formattedValue + unit);

        valueSubject.onNext(this.currentValue);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already subscribes, so a new subject is built only on a reattach after
        // onDetachedFromWindow has disposed the old subscription.
        if (disposable == null || disposable.isDisposed()) {
            setupValueStream();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopAnimation();
    }
    public void setMinMax(SdkCommandSender sender) {
        // Both calls finish in callbacks. When the limit waits on the video-format reply, the
        // value is read again once that reply arrives.
        applyMaxLimit(sender);
        subscribeToParams(sender);
    }
    public void setOnTimeoutListener(TimeoutSource.TimeoutListener listener) {
    }
    public void setProgress(int progress) {
        // Clamps into [MIN_PROGRESS, maxProgress]: with a maximum of 60, 130 becomes 60 and 5
        // becomes 20. lastSentValue is set as well, so a later debounced emission of the same
        // value is not resent.
        final int safeProgress = Math.max(Math.min(progress, maxProgress), MIN_PROGRESS);
        currentValue = safeProgress;
        lastSentValue = safeProgress;
        seekBar.setProgress(currentValue - MIN_PROGRESS);
    }
    public void setShowTextRight(boolean state) {
        showTextRight = state;
    }
    public void stepProgress(boolean increase) {
        // Works on bar offsets: increase lowers the offset by one, clamped at 0, and decrease
        // raises it, clamped at maxProgress - MIN_PROGRESS. The result is sent at once, skipping
        // the debounce.
        int progress = seekBar.getProcess();
        if (increase) {
            progress--;
            if (progress < 0) {
                progress = 0;
            }
        } else {
            progress++;
            if (progress > maxProgress - MIN_PROGRESS) {
                progress = maxProgress - MIN_PROGRESS;
            }
        }
        setProgress(progress + MIN_PROGRESS);
        sendProgressToAircraft(lastSentValue);
    }
    public void subscribeToParams(SdkCommandSender sender) {
        // On success the reported value is a bar offset, so 20 is added before clamping. On
        // failure setProgress re-clamps the current value, which matters after applyMaxLimit has
        // narrowed the range.
        sender.requestMode(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success && data != null) {
                    ParamValue value = (ParamValue) data;
                    setProgress(value.getValue() + MIN_PROGRESS);
                    confirmedValue = currentValue;
                } else {
                    setProgress(currentValue);
                }
            }
        });
    }
    public void applyMaxLimit(SdkCommandSender sender) {
        // With no camera state yet, the maximum and the bar range stay as they were, and no second
        // read is made.
        CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraState == null) return;
        int mode = cameraState.getMode();
        // These camera modes take the widest range, 20 to 120, without asking the aircraft.
        if (mode == 16
                || mode == 17
                || mode == 19
                || mode == 20
                || mode == 21
                || mode == 22
        ) {
            maxProgress =  120;
            seekBar.setMaxProgress(maxProgress - MIN_PROGRESS);
        } else {
            // Other modes ask the aircraft with query 24 and map the reply to a maximum. A reply
            // of 18, for example, gives 36, a bar range of 0 to 16 and labels from 1.00x to 1.80x.
            // A reply outside the listed values keeps the previous maximum.
            sender.sendMode((byte) 24, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.success) {
                        AckValue ack = (AckValue) data;
                        int val = ack.getValue();
                        if (val == 8
                                || val == 9 || val == 10) {
                            maxProgress =  120;
                        } else if (val == 13 || val == 14
                                || val == 15 || val == 0
                                 || val == 1 || val == 22) {
                            maxProgress =  MAX_PROGRESS_LARGE;
                        } else if (val == 11 || val == 12 || val == 20 || val == 21) {
                            maxProgress =  MAX_PROGRESS_MEDIUM;
                        } else if (val == 18) {
                            maxProgress =  MAX_PROGRESS_SMALL;
                        } else if (val == 25 || val == 26) {
                            maxProgress =  MAX_PROGRESS_MIN;
                        }
                        seekBar.setMaxProgress(maxProgress - MIN_PROGRESS);
                        subscribeToParams(sender);
                    } else {
                        seekBar.setMaxProgress(maxProgress - MIN_PROGRESS);
                    }
                }
            });
        }
    }

    /**
     * value is in value units, and the aircraft receives the bar offset, so 40 is sent as 20. On
     * success both currentValue and confirmedValue become value.
     */
    public void sendProgressToAircraft(final int value) {
        final int val = value - MIN_PROGRESS;
        SdkCommandSender.getInstance().sendVoiceCode(val, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    currentValue = val + MIN_PROGRESS;
                    confirmedValue = currentValue;
                } else {
                    // On failure the bar is reset to the last accepted value. setProgress also
                    // re-clamps that value to the current range.
                    setProgress(confirmedValue);
                }
            }
        });
    }
}
