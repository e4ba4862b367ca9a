/*
 * Combines a vertical seek bar and a floating value label into a control whose value runs from a
 * minimum of 20 to a mode-dependent maximum and is sent out through SdkCommandSender. Each slider
 * move updates the label at once and feeds a 500 ms debounced RxJava subject; the subject sends
 * the value only when it differs from lastProgress. A reply to sendProgress either confirms the
 * value as acceptedProgress or rolls the bar back to it. setMinMax chooses the maximum from the
 * camera mode, or from the video format when the mode needs it, and then requests the current
 * value with requestMode. A periodic indicator task restarts after each slide and calls the
 * timeout listener when it fires.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.common.foundation.PeriodicTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import app.provider.ProviderHolder;
import app.rx.AndroidSchedulers;
import app.core2.DroneHub;
import app.control2.SdkCommandSender;
import app.callback.ResultCallback;
import app.callback.CmdResult;
import app.ack.AckValue;
import app.ack.CameraStateAdvAck;
import app.ack.ParamValue;
import panels.RouteTarget;

import java.util.concurrent.TimeUnit;

public class X8VerticalSeekBarValueLayout extends RelativeLayout implements X8VerticalSeekBar.OnSlideChangeListener {
    private View contentView;
    private X8VerticalSeekBar seekBar;
    private TextView valueText;
    private Handler handler = new Handler();
    /**
     * Run by indicatorAnimator; it stops that task and calls the timeout listener, and does
     * nothing while no listener is set.
     */
    private final TimeoutRunnable timeoutTask = new TimeoutRunnable();
    private PeriodicTask indicatorAnimator;
    private RouteTarget.OnTimeoutListener timeoutListener;
    /**
     * Upper bound of progress; the seek bar itself works in offsets from 0 to maxProgress -
     * minProgress, so 60 gives a bar range of 0 to 40.
     */
    private int maxProgress = 60;
    private int progress = 0;
    /**
     * The last value sent or set; both the debounced observer and setProgress update it, so the
     * same value is not sent twice.
     */
    private int lastProgress = 0;
    /**
     * The last value the device accepted; a failed sendProgress restores the bar to it.
     */
    private int acceptedProgress = 0;
    private String unitSuffix;
    /**
     * These limits are static, so all instances share them.
     */
    private static int minProgress = 20;
    private static int maxDefault = 60;
    private static int maxMid = 40;
    private static int maxWide = 36;
    private static int maxNarrow = 24;
    private Disposable disposable;
    private PublishSubject<Integer> progressSubject;
    private boolean showTextRight = false;

    public X8VerticalSeekBarValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.x8s21_vertical_seek_bar_value_layout, this, true);
        seekBar = findViewById(R.id.verticalSeekBar);
        valueText = findViewById(R.id.tv_value);
        seekBar.setProgress(0);
        seekBar.setMaxProgress(maxProgress - minProgress);
        seekBar.setOrientation(0);
        // measure(0, 0) passes UNSPECIFIED specs, which yields natural heights before any layout
        // pass so initHeights gets real values.
        contentView.measure(0, 0);
        valueText.measure(0, 0);
        seekBar.initHeights(contentView.getMeasuredHeight(), valueText.getMeasuredHeight());
        seekBar.setOnSlideChangeListener(this);
        unitSuffix = "x";
        // Subscribed here and also in onAttachedToWindow; the attach hook skips subscribing while
        // this subscription is still live.
        subscribeProgress();
    }


    private void subscribeProgress() {
        progressSubject = PublishSubject.create();
        // Debounce passes a value only after 500 ms with no newer one, so a drag sends only where
        // it settles; the observer runs on the main thread.
        progressSubject.debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(ProviderHolder.getSecondary())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Integer integer) {
                // Values equal to lastProgress are dropped, and this also discards the repeat that
                // onSlideEnd emits when nothing changed.
                if (lastProgress != integer) {
                    lastProgress = integer;
                    sendProgress(lastProgress);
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
    public void onSlideEnd(X8VerticalSeekBar view, int progress) {
        // Emits the current value again 510 ms after the slide ends, just past the 500 ms debounce
        // window; if the debounced value already went out, the lastProgress check drops this copy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressSubject.onNext(X8VerticalSeekBarValueLayout.this.progress);
            }
        }, 510);
        // Restarts the indicator timer every time a slide ends.
        showIndicator();

    }

    @Override
    public void onProgressChanged(X8VerticalSeekBar verticalSeekBarWrapper, int progress) {
        RelativeLayout.LayoutParams params;
        // With the text on the right, the bar is shifted right by the label's width and the label
        // follows only getDestY. Otherwise the label is placed at both getDestX and getDestY.
        if (this.showTextRight) {
            params = new LayoutParams(this.seekBar.getLayoutParams());
            params.setMargins(this.valueText.getMeasuredWidth(), 0, 0, 0);
            this.seekBar.setLayoutParams(params);
            params = new LayoutParams(this.valueText.getLayoutParams());
            params.setMargins(0, this.seekBar.getDestY(), 0, 0);
            this.valueText.setLayoutParams(params);
        } else {
            params = new LayoutParams(this.valueText.getLayoutParams());
            params.setMargins(this.seekBar.getDestX(), this.seekBar.getDestY(), 0, 0);
            this.valueText.setLayoutParams(params);
        }
        // The seek bar reports an offset from minProgress: offset 15 gives progress 35 and the
        // label "1.75x", since the label shows progress divided by 20.
        this.progress = progress + minProgress;
        valueText.setText(String.format("%.2f", this.progress / 20f) + unitSuffix);
        this.progressSubject.onNext(this.progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subject and subscription are created only after the old subscription was disposed
        // on detach; on the first attach the constructor's subscription is still live.
        if (disposable == null || disposable.isDisposed()) {
            subscribeProgress();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The subscription is made again in onAttachedToWindow, so until then the instance sends
        // no more debounced values.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        hideIndicator();
    }

    @Override
    public void onSlideStart(X8VerticalSeekBar verticalSeekBarWrapper, int progress) {
        hideIndicator();
    }


    class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            if (timeoutListener != null) {
                hideIndicator();
                timeoutListener.onTimeout();
            }
        }
    }

    /**
     * Stopping the task cancels a pending timeout; nothing happens if the indicator was never
     * shown.
     */
    public void hideIndicator() {
        if (indicatorAnimator != null)
            indicatorAnimator.stop();
    }

    /**
     * The limit is set before syncing so the clamp in setProgress uses it. When the limit waits on
     * the video-format reply, the progress is synced again once that reply arrives.
     */
    public void setMinMax(SdkCommandSender sdkCommandSender) {
        applyMaxProgress(sdkCommandSender);
        syncProgress(sdkCommandSender);
    }

    public void setOnTimeoutListener(RouteTarget.OnTimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Values outside minProgress to maxProgress are clamped, so 150 with a maximum of 120
        // becomes 120, and 5 becomes 20. lastProgress is set too, so the debounced observer will
        // not send this value again.
        if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (progress < minProgress) {
            progress = minProgress;
        }

        this.progress = progress;
        this.lastProgress = progress;
        seekBar.setProgress(progress - minProgress);
    }

    public void setShowTextRight(boolean showTextRight) {
        this.showTextRight = showTextRight;
    }

    /**
     * up lowers the seek bar offset and down raises it, each clamped to the bar's range. The new
     * value is sent at once, bypassing the debounce: offset 10 with up becomes progress 29 and
     * sends 9.
     */
    public void stepProgress(boolean up) {
        int nowProgress = seekBar.getProcess();
        if (up) {
            nowProgress--;
            if (nowProgress < 0) {
                nowProgress = 0;
            }
        } else {
            nowProgress++;
            if (nowProgress > maxProgress - minProgress) {
                nowProgress = maxProgress - minProgress;
            }
        }
        setProgress(nowProgress + minProgress);
        sendProgress(lastProgress);
    }

    /**
     * 同步进度
     */
    public void syncProgress(SdkCommandSender sdkCommandSender) {
        // On success the reply value is an offset, which is shifted by minProgress before
        // clamping. On failure the current progress is set again, so it is clamped against a
        // possibly changed maximum.
        sdkCommandSender.requestMode(new ResultCallback() {

            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                if (cmdResult.success && result != null) {
                    setProgress(((ParamValue) result).getValue() + minProgress);
                    acceptedProgress = progress;
                } else {
                    setProgress(progress);
                }
            }
        });
    }

    /**
     * 应用当前模式的最大限制
     */
    public void applyMaxProgress(SdkCommandSender sdkCommandSender) {
        // Without a camera state from the link manager, the current maximum is kept.
        CameraStateAdvAck cameraStateAdvAck = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraStateAdvAck == null) { // 若没有获取到当前模式, 不进行最大值的设置
            return;
        }

        int photoMode = cameraStateAdvAck.getMode();
        // Camera modes 16, 17 and 19 to 22 set the maximum to 120 without asking for the video
        // format, which gives a bar range of 0 to 100.
        if (photoMode == 16
                || photoMode == 17) {
            maxProgress = 120;
            seekBar.setMaxProgress(maxProgress - minProgress);
        } else if (photoMode == 19
                || photoMode == 20
                || photoMode == 21
                || photoMode == 22
        ) {
            maxProgress = 120;
            seekBar.setMaxProgress(maxProgress - minProgress);

        }  else {

            // 其他模式按视频格式决定最大值
            sdkCommandSender.requestByteParam((byte) 24, new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object result) {
                    // This maximum arrives asynchronously, so syncProgress is called again in the
                    // reply to clamp against it. A format matching none of the listed values keeps
                    // the previous maximum. For example, format 18 sets 36, which gives a bar
                    // range of 0 to 16 and a top label of "1.80x".
                    if (cmdResult.success) {
                        int videoFormat = ((AckValue) result).getValue();
                        if (videoFormat == 8
                                || videoFormat == 9
                                || videoFormat == 10) {
                            maxProgress = 120;
                        } else if (videoFormat == 13
                                || videoFormat == 14
                                || videoFormat == 15
                                || videoFormat == 0
                                || videoFormat == 1
                                || videoFormat == 22) {
                            maxProgress = maxDefault;
                        } else if (videoFormat == 11 || videoFormat == 12
                                || videoFormat == 20 || videoFormat == 21) {
                            maxProgress = maxMid;
                        } else if (videoFormat == 18) {
                            maxProgress = maxWide;
                        } else if (videoFormat == 25
                                || videoFormat == 26) {
                            maxProgress = maxNarrow;
                        }
                        seekBar.setMaxProgress(maxProgress - minProgress);
                        syncProgress(sdkCommandSender);
                    } else {
                        // On a failed reply, the bar is refreshed with the maximum already held.
                        seekBar.setMaxProgress(maxProgress - minProgress);
                    }
                }
            });
        }

    }

    public void sendProgress(final int nowProgress) {
        // The device receives the offset from minProgress, not the progress itself: progress 35
        // sends 15.
        final int value = nowProgress - minProgress;
        SdkCommandSender.getInstance().sendVoiceCode(value, new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object result) {
                // On failure the seek bar is put back to the last accepted progress, and
                // lastProgress is reset to it.
                if (cmdResult.success) {
                    progress = value + minProgress;
                    acceptedProgress = progress;
                } else {
                    setProgress(acceptedProgress);
                }
            }
        });
    }

    public void showIndicator() {
        // The task is built once and reused; it first fires after an initial delay of 3.0 and then
        // repeats every 3.0 on the handler.
        if (indicatorAnimator == null) {
            indicatorAnimator = PeriodicTask.builder()
                    .setInitialDelay(3.0)
                    .setPeriod(3.0)
                    .setHandlerTask(handler, timeoutTask)
                    .build();
        }
        if (indicatorAnimator != null) {
            // Stopping before starting restarts the countdown, so each call postpones the timeout
            // afresh.
            indicatorAnimator.stop();
            indicatorAnimator.start();
        }
    }
}
