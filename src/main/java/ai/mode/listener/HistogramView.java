/*
 * Shows a floating panel with a histogram of the byte values in the FPV player's Y data. A
 * PeriodicTask, with initial delay and period both 1.0, is started when the SurfaceView's surface
 * is created and stopped when it is destroyed. On each tick it calls drawHistogram, which counts
 * the 256 values, scales every bar to the tallest one and paints them on the surface. show and
 * hide add the panel to the container's parent and remove it. The close button hides the panel and
 * stores false in a preference.
 */
package ai.mode.listener;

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

import com.briritor.app.x8p.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.FPVPlayer;

import java.util.Arrays;

public class HistogramView {
    private final FPVPlayer player;
    private PeriodicTask histogramTimer;
    private final Paint paint;
    private View rootView;
    private final ViewGroup container;

    /**
     * Reused each frame and zeroed by Arrays.fill before counting.
     */
    private final int[] counts = new int[256];
    /**
     * Taken from the root view on each global layout, so they stay 0 until the first layout.
     */
    private int viewWidth, viewHeight;

    private SurfaceHolder surfaceHolder;

    public HistogramView(ViewGroup container, FPVPlayer player) {
        this.container = container;
        this.player = player;
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);

        initView(container.getContext());
    }


    private void drawHistogram() {
        byte[] yData = player.getYData();
        if (yData == null) {
            return;
        }
        Arrays.fill(counts, 0);
        for (byte num : yData) {
            // Masking maps a signed byte to 0..255, so -1 counts in bin 255.
            int value = num & 0xFF;
            counts[value]++;
        }

        int maxValue = 0;
        for (int i = 0; i < 256; i++) {
            if (counts[i] > maxValue) {
                maxValue = counts[i];
            }
        }

        // lockCanvas returns null when the surface cannot be drawn on; that frame is then skipped.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.parseColor("#888888"));
        // Spacing between bins. For example, a width of 514 gives 510/255 = 2.0, so bin 255 starts
        // at x 510.
        float width = (viewWidth - 4) / 255f;
        for (int i = 0; i < 256; i++) {
            float x = i * (width);
            // Bar height is proportional to count/max, so the tallest bin reaches y 0. Each line
            // runs from the bottom at x to the bar top at x+2.
            canvas.drawLine(x, viewHeight, x + 2, viewHeight - counts[i] * viewHeight * 1f / maxValue, paint);
        }
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    private void initView(Context context) {
        histogramTimer = PeriodicTask.builder()
                .setInitialDelay(1.0)
                .setPeriod(1.0)
                .setHandlerTask(null, this::onTimerTick)
                .build();

        // Inflated with no parent; show attaches it later with explicit layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_layout_histogram, null);
        View ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onCloseClick);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateSize);

        SurfaceView surfaceView = rootView.findViewById(R.id.histogram_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                histogramTimer.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                histogramTimer.stop();
            }
        });
    }

    private void onTimerTick() {
        drawHistogram();
    }

    private void onCloseClick(View v) {
        hide();
        SPStoreManager.getInstance().saveBoolean("x8s21_show_histogram_view", false);
    }

    private void updateSize() {
        viewWidth = rootView.getWidth();
        viewHeight = rootView.getHeight();
    }

    public void show() {
        // Adding only when the panel has no parent avoids adding a view that already has one,
        // which Android rejects.
        if (rootView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margin values are pixels, and the panel is aligned to the parent's right edge.
            params.topMargin = 200;
            params.rightMargin = 260;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            ViewGroup parent = (ViewGroup) container.getParent();
            parent.addView(rootView, params);
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) container.getParent();
        parent.removeView(rootView);
    }
}
