/*
 * A vertical zoom slider with a floating value label that keeps a stored progress in step with the
 * camera's zoom level. Stored progress runs from PROGRESS_OFFSET to maxProgress, while the bar
 * itself runs from zero to maxProgress minus that offset. Slide events push values into the stream
 * built in setupValueStream, whose subscriber passes changed values to sendProgress; stepProgress
 * calls sendProgress directly. setMinMax asks the camera for a maximum, which depends on video
 * size and a frame-rate code, and then for the current zoom. A failed send moves the bar back to
 * the last accepted value, and a ticker restarted after each slide calls the timeout listener.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.SettingsHelper;
import com.briritor.kernel.connect.session.AckResult;
import com.briritor.kernel.connect.session.UiCallback;
import com.briritor.x8sdk.command.CameraCommandSender;
import com.briritor.x8sdk.entity.CameraParamInfo;
import com.briritor.x8sdk.entity.VideoDataInfo;
import com.briritor.x8sdk.entity.ZoomInfo;
import com.briritor.x8sdk.manager.CameraStateHolder;

import app.common.util.timer.Ticker;

import g.c.i.b;
import g.c.p.a;

import java.util.concurrent.TimeUnit;

public class X8VerticalSeekBarValueLayout extends RelativeLayout implements X8VerticalSeekBar.OnSlideChangeListener {

    /**
     * Maximum values for stored progress, chosen in loadMaxProgress; with the label dividing by
     * 20, sixty reads as 3.00 and twice sixty as 6.00.
     */
    private static int LIMIT_SIXTY = 60;
    private static int LIMIT_THIRTY_SIX = 36;
    private static int LIMIT_TWENTY_FOUR = 24;
    private static int LIMIT_FORTY = 40;
    /**
     * Gap between stored progress and bar position; stored 20 is bar 0, so the label never shows
     * less than 1.00.
     */
    private static int PROGRESS_OFFSET = 20;
    private Handler handler;
    private b disposable;
    private View rootView;
    private X8VerticalSeekBar seekBar;
    private TextView valueText;
    /**
     * Upper bound for stored progress; the bar's own maximum is always set to this minus
     * PROGRESS_OFFSET.
     */
    private int maxProgress = LIMIT_SIXTY;
    private int progress = 0;
    /**
     * Last value handed on by the stream subscriber or written by setProgress; the subscriber
     * sends only values that differ from it.
     */
    private int currentValue = 0;
    /**
     * Stored progress that the camera last confirmed or reported, restored when a send fails.
     */
    private int acceptedProgress = 0;
    private String unit;
    private boolean showTextRight = false;
    private a<Integer> valueSubject;
    private Ticker ticker;
    private final TimeoutRunnable timeoutRunnable = new TimeoutRunnable();
    private SettingsHelper.TimeoutListener timeoutListener;

    public X8VerticalSeekBarValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_vertical_seek_bar_value_layout, this, true);
        seekBar = (X8VerticalSeekBar) findViewById(R.id.verticalSeekBar);
        valueText = (TextView) findViewById(R.id.tv_value);

        // The bar starts at 0 with a maximum of 60 - 20 = 40.
        seekBar.setProgress(0);
        seekBar.setMaxProgress(maxProgress - PROGRESS_OFFSET);
        seekBar.setOrientation(0);
        // Measuring with unspecified sizes gives measured heights before any layout pass, which
        // setLayoutHeights needs.
        rootView.measure(0, 0);
        valueText.measure(0, 0);
        seekBar.setLayoutHeights(rootView.getMeasuredHeight(), valueText.getMeasuredHeight());
        seekBar.setOnSlideChangeListener(this);
        unit = "x";
        setupValueStream();
    }

    private void setupValueStream() {
        valueSubject = a.b();
        valueSubject
                .b(500, TimeUnit.MILLISECONDS)
                .b(g.c.o.b.b())
                .a(io.reactivex.android.b.a.a())
                .a(new g.c.g_2<Integer>() {
                    @Override
                    public void a(b _disposable) {
                        disposable = _disposable;
                    }

                    @Override
                    public void a(Integer _value) {
                        // Skips repeats, so a value equal to the last one sent or set through
                        // setProgress causes no command.
                        if (currentValue != _value) {
                            currentValue = _value;
                            sendProgress(currentValue);
                        }
                    }

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow calls b() on the stored handle; this rebuilds the stream when no
        // handle was stored or a() reports true for it, so a re-attached view has a value path
        // again.
        if ((disposable == null) || disposable.a())
            setupValueStream();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
        if ((disposable != null) && !disposable.a())
            disposable.b();
    }

    public void setMinMax(CameraCommandSender mCommand) {
        loadMaxProgress(mCommand);
        loadProgress(mCommand);
    }

    public void setOnTimeoutListener(SettingsHelper.TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    /**
     * Clamps to [PROGRESS_OFFSET, maxProgress] before storing; with maxProgress 60, an input of 70
     * stores 60 with the bar at 40, and an input of 5 stores 20 with the bar at 0.
     */
    public void setProgress(int progress) {
        int temp = progress;
        temp = (temp > maxProgress) ? maxProgress : temp;
        temp = (temp < PROGRESS_OFFSET) ? PROGRESS_OFFSET : temp;
        this.progress = temp;
        currentValue = this.progress;
        seekBar.setProgress(temp - PROGRESS_OFFSET);
    }

    public void setShowTextRight(boolean showTextRight) {
        this.showTextRight = showTextRight;
    }

    @Override
    public void onSlideFinished(X8VerticalSeekBar verticalSlideBar, int progress) {
        // Pushes the final stored progress again after 510 ms, just past the 500 ms given in
        // setupValueStream.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                valueSubject.a(Integer.valueOf(X8VerticalSeekBarValueLayout.this.progress));
            }
        }, 510);
        // The timeout countdown runs only between slides: onSlideStarted stops it and this
        // restarts it.
        restartTimer();
    }

    /**
     * Moves the bar one step and sends at once without using the stream; with maxProgress 60 and
     * the bar at 40, increasing stays at 40 and stored progress stays 60.
     */
    public void stepProgress(boolean decrease) {
        int _progress = seekBar.getProcess();
        if(!decrease){
            _progress++;
            _progress = (_progress > (maxProgress-PROGRESS_OFFSET)) ? (maxProgress-PROGRESS_OFFSET) : _progress;
        }else{
            _progress--;
            _progress = (_progress < 0) ? 0 : _progress;
        }
        setProgress(_progress + PROGRESS_OFFSET);
        sendProgress(this.currentValue);
    }

    @Override
    public void onSlideStarted(X8VerticalSeekBar verticalSlideBar, int progress) {
        stopTimer();
    }

    public void loadMaxProgress(CameraCommandSender mCommand) {
        CameraParamInfo param = CameraStateHolder.getInstance().getCameraState().getParamInfo();
        // With no camera parameters the maximum stays as it was.
        if(param == null) return;
        int videoSize = param.getVideoSize();
        // Video sizes in this list get the largest maximum at once, with no frame-rate query.
        boolean isSnap = (videoSize == 16) ||
                (videoSize == 17) ||
                (videoSize == 19) ||
                (videoSize == 20) ||
                (videoSize == 21) ||
                (videoSize == 22);

        if(isSnap){
            maxProgress = LIMIT_SIXTY * 2;
            seekBar.setMaxProgress(maxProgress-PROGRESS_OFFSET);
        } else{
            // Asynchronous; until the answer arrives the bar keeps its previous maximum.
            mCommand.queryParam((byte) 0x18, new UiCallback() {
                @Override
                public void onResult(AckResult mDJIError, Object object) {
                    if (mDJIError.success) {
                        VideoDataInfo _videoDataInfo = (VideoDataInfo) object;
                        int _fps = _videoDataInfo.getFps();
                        // Frame-rate codes not listed leave maxProgress unchanged.
                        switch (_fps) {
                            case 0x08:
                            case 0x09:
                            case 0x0A:
                                maxProgress = LIMIT_SIXTY * 2;
                                break;
                            case 0x0B:
                            case 0x0C:
                            case 0x14:
                            case 21:
                                maxProgress = LIMIT_FORTY;
                                break;
                            case 0x12:
                                maxProgress = LIMIT_THIRTY_SIX;
                                break;
                            case 0x19:
                            case 0x1A:
                                maxProgress = LIMIT_TWENTY_FOUR;
                                break;
                            case 0x0D:
                            case 0x0E:
                            case 0x0F:
                            case 0x00:
                            case 0x01:
                            case 22:
                                maxProgress = LIMIT_SIXTY;
                                break;

                        }
                        seekBar.setMaxProgress(maxProgress-PROGRESS_OFFSET);
                        // Reloads the zoom so the stored progress is clamped against the new
                        // maximum, since the loadProgress call in setMinMax may finish before this
                        // query.
                        loadProgress(mCommand);
                    } else {
                        seekBar.setMaxProgress(maxProgress-PROGRESS_OFFSET);
                    }
                }
            });
        }

    }

    @Override
    public void onSlideProgress(X8VerticalSeekBar seekBar, final int progress) {
        if (showTextRight) {
            // With the text on the right, the bar is shifted right by the label's width and the
            // label follows only the bar's vertical position.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.seekBar.getLayoutParams());
            layoutParams.setMargins(valueText.getMeasuredWidth(), 0, 0, 0);
            this.seekBar.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams valueParam = new RelativeLayout.LayoutParams(valueText.getLayoutParams());
            valueParam.setMargins(0, this.seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(valueParam);

        } else {
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(valueText.getLayoutParams());
            textParam.setMargins(this.seekBar.getDestX(), this.seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(textParam);
        }
        // Bar position 10 becomes stored 30, which the label shows as "1.50x".
        this.progress = progress+PROGRESS_OFFSET;
        // The shown value is the stored value divided by 20
        valueText.setText(String.format("%.2f", (float) (progress+PROGRESS_OFFSET) / 20) + unit);
        // Every move pushes into the stream; the subscriber's change check decides what is sent.
        valueSubject.a(Integer.valueOf(this.progress));
    }

    public void restartTimer() {
        // The ticker is built once, on first use, and runs timeoutRunnable on this view's handler.
        if (ticker == null) {
            Ticker.Builder tickerBuilder = Ticker.builder();
            tickerBuilder.setInitialDelay(3.0);
            tickerBuilder.setPeriod(3.0);
            tickerBuilder.setTask(handler, timeoutRunnable);
            ticker = tickerBuilder.build();
        }
        if (ticker != null) {
            // Stopping before starting resets the countdown instead of leaving a running one.
            ticker.stop();
            ticker.start();
        }
    }

    public void sendProgress(final int progress) {
        // The camera receives bar units; stored 45 is sent as zoom level 25.
        final int value = progress - PROGRESS_OFFSET;
        CameraCommandSender.getInstance().setZoomLevel(value, new UiCallback() {
            @Override
            public void onResult(AckResult mDJIError, Object object) {
                if (mDJIError.success) {
                    X8VerticalSeekBarValueLayout.this.progress = value + PROGRESS_OFFSET;
                    acceptedProgress = value + PROGRESS_OFFSET;
                } else {
                    // On failure the bar is put back to the last accepted progress.
                    setProgress(acceptedProgress);
                }
            }
        });
    }


    public void loadProgress(CameraCommandSender mCommand) {
        mCommand.getZoomLevel(new UiCallback() {
            @Override
            public void onResult(AckResult mDJIError, Object object) {
                if (mDJIError.success && object != null) {
                    ZoomInfo param = (ZoomInfo) object;
                    // Camera zoom 25 becomes stored 45, then it is clamped to the current maximum.
                    int _value = param.getZoom()+PROGRESS_OFFSET;
                    setProgress(_value);
                    // Reads the clamped stored value, so the accepted value always lies inside the
                    // current range.
                    acceptedProgress = X8VerticalSeekBarValueLayout.this.progress;
                } else {
                    // On failure the current stored value is applied again so the bar and
                    // currentValue match it.
                    setProgress(X8VerticalSeekBarValueLayout.this.progress);
                }
            }
        });
    }

    public void stopTimer() {
        if (ticker != null) {
            ticker.stop();
        }
    }

    class TimeoutRunnable implements Runnable {
        @Override
        public void run() {

            // With no listener the ticker is left running; with one it is stopped first so
            // onTimeout fires once per restartTimer.
            if (X8VerticalSeekBarValueLayout.this.timeoutListener != null) {
                stopTimer();
                X8VerticalSeekBarValueLayout.this.timeoutListener.onTimeout();
            }
        }
    }
}
