/*
 * Draws a 256-bin luminance histogram from the player's Y data into a SurfaceView, inside a
 * floating panel. A PeriodicTask redraws it; the task starts when the surface is created and stops
 * when it is destroyed. Because of that, show (adding the panel) starts drawing and hide (removing
 * it) stops it. The view size used for scaling comes from a global layout listener.
 */
package app.midaro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.FPVPlayer;

import java.util.Arrays;

/**
 * 直方图
 */
public class HistogramPanel {

    private final Paint paint;
    private SurfaceHolder surfaceHolder;
    private final ViewGroup parentView;
    private PeriodicTask periodicTask;
    private View histogramView;
    private final FPVPlayer player;
    /**
     * There is one bin per unsigned byte value, and the bins are zeroed before each frame.
     */
    private final int[] histogramBins = new int[256];
    private int viewWidth, viewHeight;

    public HistogramPanel(ViewGroup parentView, FPVPlayer player) {
        this.parentView = parentView;
        this.player = player;

        paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);

        initView(parentView.getContext());
    }

    private void drawHistogram() {
        // Without Y data the frame is skipped, and the surface keeps its previous picture.
        byte[] data = player.getYData();
        if (data == null) {
            return;
        }

        Arrays.fill(histogramBins, 0);
        for (int pixel : data) {
            // The mask turns a signed byte into 0..255; for example, byte -1 counts toward bin
            // 255.
            histogramBins[(pixel & 0xFF)]++;
        }

        int maxFreq = 0;
        for (int i = 0; i < histogramBins.length; i++) {
            if (histogramBins[i] > maxFreq) {
                maxFreq = histogramBins[i];
            }
        }

        // lockCanvas can return null when the surface is not ready, and that frame is skipped.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.parseColor("#888888"));

        // 频率最高的高度为控件高度
        float step = (viewWidth - 4) / 255.0f;
        for (int i = 0; i < 256; i++) {
            canvas.drawLine(i * step, viewHeight, 2 + i * step, viewHeight - histogramBins[i] * viewHeight * 1.0f / maxFreq, paint);
        }

        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    private void initView(Context context) {
        // The task waits 1.0 before its first run and then repeats every 1.0.
        periodicTask = PeriodicTask.builder()
                .setInitialDelay(1.0)
                .setPeriod(1.0)
                .setHandlerTask(null, this::onFrame)
                .build();

        // The view is inflated without a parent; show supplies its layout params.
        histogramView = LayoutInflater.from(context).inflate(R.layout.x8d_layout_histogram, null);

        View closeView = histogramView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(view -> onCloseClick(view));

        // The size is refreshed on every layout pass, so the drawing follows resizes.
        histogramView.getViewTreeObserver().addOnGlobalLayoutListener(this::measureView);

        surfaceHolder = ((SurfaceView) histogramView.findViewById(R.id.histogram_surface_view)).getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                periodicTask.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                periodicTask.stop();
            }
        });
    }

    private void onFrame() {
        drawHistogram();
    }

    private void onCloseClick(View view) {
        hide();
        // Closing also saves the preference as false, besides removing the panel.
        SPStoreManager.getInstance().saveBoolean("x8d_show_histogram_view", false);
    }

    private void measureView() {
        viewWidth = histogramView.getWidth();
        viewHeight = histogramView.getHeight();
    }

    public void show() {
        // The parent check keeps repeated show calls from adding the panel twice.
        if (histogramView.getParent() == null) {
            // The margins are in pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 200;
            params.rightMargin = 260;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            ((ViewGroup) (parentView.getParent())).addView(histogramView, params);
        }
    }

    public void hide() {
        ((ViewGroup) (parentView.getParent())).removeView(histogramView);
    }
}
