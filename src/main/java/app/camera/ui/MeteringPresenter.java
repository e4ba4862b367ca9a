/*
 * Places and times the interest-metering icon over the video and keeps the camera in step with it.
 * A touch is scaled to the camera's 0..255 range and sent, and the icon is drawn at the touch plus
 * the video area's offset. A point the camera reports is scaled back the same way. Clicks switch
 * metering on or off, and delayed Handler messages dim the icon, hide it, or re-read the camera's
 * state. bindView must run before any icon call, and attachCamera before any touch or click.
 */
package app.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8p.R;

import app.ack.AckGetSingleInt;
import app.ack.PointResponse;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.SdkCommandSender;
import app.image.ScreenUtil;
import app.util2.DisplayUtil;

/**
 * Interest metering.
 *
 * <p>A touched point is scaled to the camera's {@code 0..255} range,
 * sent to the camera, and the metering icon is shown at that point.
 * The icon button switches interest metering on and off.
 */
public class MeteringPresenter extends ViewGroupPanel implements View.OnClickListener {

    /**
     * Null until attachCamera runs; clicks, touches and the delayed state query all send through
     * it.
     */
    private SdkCommandSender camera;

    // Offsets of the video area on screen, and its size
    private float offsetX, offsetY;
    /**
     * Set by setViewScale; the camera's 0..255 range is stretched over these, so both must be
     * nonzero before a touch is converted.
     */
    private float viewScaleX, viewScaleY;
    /**
     * Set true when a click or a camera report turns metering on, and false when a click turns it
     * off; it decides whether a touch only refreshes the icon or sends a new point.
     */
    private boolean meteringActive;
    private ImageView interestIcon;
    private final Context context;
    private final Activity  activity;
    /*----------------------------------------------------------------------------
     * Handler messages for the interest-metering icon
     *--------------------------------------------------------------------------*/
    private final int MSG_HIDE = 1;
    private final int MSG_DIM  = 2;
    private final int MSG_RESET= 3;
    private final int DISPLAY_DURATION = 5_000;

    /**
     * The no-argument Handler uses the looper of the thread that builds the presenter; MSG_HIDE
     * removes the icon, MSG_DIM halves its opacity, and MSG_RESET queries the camera.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE) {
                interestIcon.setVisibility(View.GONE);
            } else if (msg.what == MSG_DIM) {
                interestIcon.setAlpha(0.5f);
            } else if (msg.what == MSG_RESET) {
                showMeteringAt();
            }
        }
    };

    public MeteringPresenter(View view, Activity activity) {
        super(view);
        this.activity = activity;
        this.context = view.getContext();
        // Runs after activity and context are assigned, since computeOffsets reads both.
        computeOffsets();
    }

    @Override
    public void initViews() { }

    /*----------------------------------------------------------------------------
     * Public API
     *--------------------------------------------------------------------------*/
    public int getIconVisibility() {
        // interestIcon is assigned only in bindView, so this needs bindView to have run.
        return interestIcon.getVisibility();
    }

    /**
     * Computes the offsets of the video area from the real display size.
     */
    public void computeOffsets() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // Each branch sets only one offset, and the other keeps its earlier value, zero on first
        // use. The cast comes before the division, so odd gaps round down: a real height of 2401
        // with a fitted height of 2000 gives offsetY 200.
        if (ScreenUtil.isLargeScreen(activity)) {
            offsetY   = (int) (point.y - ScreenUtil.fitSize(point)[1]) / 2;
        } else if (ScreenUtil.isWideScreen(point)) {
            offsetX = (int) (point.x - ScreenUtil.fitSize(point)[0]) / 2;
        } else {
            offsetY   = (int) (point.y - ScreenUtil.fitSize(point)[1]) / 2;
        }
    }

    @Override
    public void bindView(View view) {
        interestIcon = view.findViewById(R.id.x8_rl_interest_merering)
                .findViewById(R.id.x8_iv_interest_metering);
        interestIcon.setOnClickListener(this);
    }

    /**
     * Callback for the metering commands; the result is ignored.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(CmdResult result, Object response) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.x8_iv_interest_metering) {
            // Switching off sends 0 and drops a pending dim. Switching on sends 1, shows the
            // pressed image, cancels a pending hide so the icon stays, and dims it after
            // DISPLAY_DURATION.
            if (meteringActive) {
                interestIcon.setVisibility(View.GONE);
                meteringActive = false;
                camera.sendShortCommand(0, callback);
                handler.removeMessages(MSG_DIM);
            } else {
                camera.sendShortCommand(1, callback);
                interestIcon.setImageResource(R.drawable.x8_camera_interest_metering_pressed);
                meteringActive = true;
                handler.removeMessages(MSG_HIDE);
                handler.sendEmptyMessageDelayed(MSG_DIM, DISPLAY_DURATION);
            }
        }
    }

    public void attachCamera(SdkCommandSender camera) {
        this.camera = camera;
        // After 100 ms MSG_RESET reads the camera's state, so an icon for metering that is already
        // on in the camera reappears.
        handler.sendEmptyMessageDelayed(MSG_RESET, 100);
    }

    public void setViewScale(float x, float y) {
        viewScaleX = x;
        viewScaleY = y;
    }

    /**
     * Sends a touched point to the camera and shows the metering icon
     * there, or refreshes an icon that is already shown.
     */
    public void onTouchMetering(float coordinateX, float coordinateY) {
        // Icon already shown: keep it bright and restart the dim timer
        if (meteringActive && interestIcon.getVisibility() == View.VISIBLE) {
            interestIcon.setAlpha(1.0f);
            handler.removeMessages(MSG_DIM);
            handler.sendEmptyMessageDelayed(MSG_DIM, DISPLAY_DURATION);
        } else {
            // The touch is relative to the video area. With viewScaleX 1024, x 512 gives 512 /
            // 1024 * 255 = 127.5, which is truncated to 127.
            int x = (int) (1.0f * coordinateX / viewScaleX * 255);
            int y = (int) (1.0f * coordinateY / viewScaleY * 255);
            camera.sendTimedCommand((byte) 0x02, callback, x, y);
            // The icon is placed in screen space, so the video area's offset is added back.
            showIconAt(coordinateX + offsetX, coordinateY + offsetY);
        }
    }

    /**
     * Sets the icon's visibility; hides it when {@code needChange} is false.
     */
    public void setIconVisibility(int visi, boolean needChange) {
        // When needChange is false the icon is GONE whatever visi is; when it is true, visi is
        // applied as given.
        if (!needChange) {
            visi = View.GONE;
        }
        interestIcon.setVisibility(visi);
    }

    /**
     * Asks the camera whether interest metering is on and, if so, shows the
     * icon at the camera's metering point.
     */
    private void showMeteringAt() {
        camera.getMeteringState(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object response) {
                // Only a successful reply with value 1 goes on to read the point; any other result
                // leaves the icon as it is.
                if (result.success && response != null && ((AckGetSingleInt) response).getIntValue() == 1) {
                    camera.getMeteringPoint(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object response) {
                            if (result.success && response != null) {
                                PointResponse point = (PointResponse) response;
                                if (point.getMode() == 2) {
                                    int x = point.getX();
                                    int y = point.getY();
                                    // Scale the camera's 0..255 point back to screen coordinates
                                    showIconAt(x * viewScaleX / 255.0f + offsetX, y * viewScaleY / 255.0f + offsetY);
                                    // showIconAt sets the normal image, so the pressed image is
                                    // set after it to match the active state.
                                    interestIcon.setImageResource(R.drawable.x8_camera_interest_metering_pressed);
                                    meteringActive = true;
                                    handler.removeMessages(MSG_HIDE);
                                    handler.sendEmptyMessageDelayed(MSG_DIM, DISPLAY_DURATION);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Centers the icon on (x, y), using 220 px as its size before layout: with width 0 and x 300,
     * left is 300 - 110 = 190. Left and top are then capped at the screen size minus the measured
     * size. A pending hide is replaced, so the new timer alone decides when the icon goes.
     */
    private void showIconAt(float x, float y) {
        handler.removeMessages(MSG_HIDE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) interestIcon.getLayoutParams();
        int left = (int) (x - (interestIcon.getWidth() == 0 ? 220 : interestIcon.getWidth()) / 2);
        left = Math.min(left, DisplayUtil.getScreenWidth(rootView.getContext()) - interestIcon.getWidth());
        int top = (int) (y - (interestIcon.getHeight() == 0 ? 220 : interestIcon.getHeight()) / 2);
        top = Math.min(top, DisplayUtil.getScreenHeight(rootView.getContext()) - interestIcon.getHeight());
        params.topMargin  = top;
        params.leftMargin = left;
        interestIcon.setLayoutParams(params);
        interestIcon.setVisibility(View.VISIBLE);
        interestIcon.setAlpha(1.0f);
        interestIcon.setImageResource(R.drawable.x8_camera_interest_metering);
        handler.sendEmptyMessageDelayed(MSG_HIDE, DISPLAY_DURATION);
    }
}
