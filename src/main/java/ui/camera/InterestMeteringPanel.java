/*
 * Shows and drives a tap-to-meter marker over a camera preview. A touch is converted from screen
 * pixels to a 0–255 device grid and sent through the SdkCommandSender, and the marker is placed at
 * the touch plus the letterbox offset from updateRatio. Tapping the marker switches metering on or
 * off on the device. One Handler runs every timer: the marker is hidden five seconds after it is
 * placed, while switching metering on cancels that and dims it to half opacity instead.
 * setScreenSize and setSdkSender must be called before touches arrive, and setSdkSender also
 * schedules a one-time query of the device's current point.
 */
package ui.camera;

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

import com.briritor.app.x8d.R;

import app.ui.panel.ToggleablePanel;

import app.control2.SdkCommandSender;

import app.ack.AckGetSingleInt;
import app.ack.PointResponse;

import app.geo.ScreenUtils;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.util2.DisplayUtil;

public class InterestMeteringPanel extends ToggleablePanel implements View.OnClickListener{
    private final Activity activity;
    private ImageView meteringView;
    //设备控制
    private SdkCommandSender controller;
    //是否点测光
    private boolean meteringActive;
    //窗口大小不同的适配
    private float scaleX;
    private float scaleY;
    private float offsetX;
    private float offsetY;

    /**
     * Handler message codes; HIDE_DELAY_MS is the delay for both the hide timer and the dim timer.
     */
    private final int MSG_HIDE = 1;
    private final int MSG_DIM = 2;
    private final int MSG_METERING = 3;
    private final int HIDE_DELAY_MS = 5000;

    private final Context anchorContext;
    /**
     * A Handler built with no Looper argument uses the looper of the thread that constructs the
     * panel, so all marker changes from these messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_HIDE){
                meteringView.setVisibility(View.GONE);
            }else if(msg.what == MSG_DIM){
                meteringView.setAlpha(0.5f);
            }else if(msg.what == MSG_METERING){
                requestMetering();
            }
        }
    };

    /**
     * Runs once, 100 ms after setSdkSender. It shows a marker for an existing point only when the
     * first reply's value is 1 and the point type is 0x02.
     */
    private void requestMetering(){
        controller.requestBattery(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if(result.success && data != null && ((AckGetSingleInt)data).getIntValue() == 1){
                    // 打开点测光
                    controller.requestTiming(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if(result.success && data != null){
                                PointResponse point = (PointResponse) data;
                                if(point.getType() == 0x02){
                                    int x = point.getX();
                                    int y = point.getY();
                                    // Device coordinates span 0–255 across the scale; e.g. x=128
                                    // with scaleX=1920 gives 963.76, plus offsetX.
                                    showMeteringAt((x * scaleX/255) + offsetX,(y * scaleY/255) + offsetY);
                                    meteringView.setImageResource( R.drawable.x8_camera_interest_metering_pressed);
                                    meteringActive = true;
                                    // Metering is on, so the pending hide is dropped and the
                                    // marker dims instead of vanishing.
                                    handler.removeMessages(MSG_HIDE);
                                    handler.sendEmptyMessageDelayed(MSG_DIM, HIDE_DELAY_MS);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Centres the marker on (x, y) in screen pixels, resets it to full opacity and the normal
     * image, and restarts the hide timer. Before layout the view reports a size of 0, so 220 is
     * assumed for centring; e.g. x=500 then gives left=390.
     */
    private void showMeteringAt(float x , float y) {
        handler.removeMessages(MSG_HIDE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meteringView.getLayoutParams();
        int widthMeter = (meteringView.getWidth() == 0)?220:meteringView.getWidth();
        int heightMeter = (meteringView.getHeight() != 0)?meteringView.getHeight():220;
        int left = (int) ( x- widthMeter/2);
        // Keeps the marker's right edge within the screen width; the bottom edge is limited the
        // same way two lines below.
        left = Math.min(left, DisplayUtil.getScreenWidth(rootView.getContext()) - meteringView.getWidth());
        int top = (int) ( y - heightMeter /2);
        top = Math.min(top, DisplayUtil.getScreenHeight(rootView.getContext()) - meteringView.getHeight());
        params.topMargin = top;
        params.leftMargin =  left;
        meteringView.setLayoutParams(params);
        meteringView.setVisibility(View.VISIBLE);
        meteringView.setAlpha(1f);
        meteringView.setImageResource(R.drawable.x8_camera_interest_metering);
        handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
    }

    public InterestMeteringPanel(View anchor, Activity activity) {
        super(anchor);
        this.activity = activity;
        anchorContext = anchor.getContext();
        updateRatio();
    }

    @Override
    public void initViews() {
    }

    /**
     * Takes the letterbox border as half the difference between the real display size and
     * ScreenUtils' adjusted size: on y for large or non-wide screens, on x for wide ones. E.g. a
     * real height of 1200 and an adjusted height of 1080 give offsetY 60. Each call writes only
     * one offset, and the other keeps its earlier value.
     */
    public void updateRatio() {
        WindowManager wm = (WindowManager) anchorContext.getSystemService(Context.WINDOW_SERVICE);
        Point screenRealSize = new Point();
        wm.getDefaultDisplay().getRealSize(screenRealSize);
        if (ScreenUtils.isLargeScreen(activity)) {
            offsetY = (int) (screenRealSize.y - ScreenUtils.adjustedSize(screenRealSize)[1]) / 2.0f;
        } else {
            if (ScreenUtils.isWideScreen(screenRealSize)) {
                offsetX = (int) (screenRealSize.x - ScreenUtils.adjustedSize(screenRealSize)[0]) / 2.0f;
            } else {
                offsetY = (int) (screenRealSize.y - ScreenUtils.adjustedSize(screenRealSize)[1]) / 2.0f;
            }
        }
    }

    public int getMeteringVisibility(){
        return  meteringView.getVisibility();
    }
    @Override
    public void bindView(View anchor) {
        View interest = anchor.findViewById(R.id.x8_rl_interest_merering);
        meteringView = interest.findViewById(R.id.x8_iv_interest_metering);
        meteringView.setOnClickListener(this);
    }

    /**
     * setScreenSize and setSdkSender must have been called first; a zero scale makes the divisions
     * below non-finite.
     */
    public void onTouchAt(float x, float y){
        // While metering is on and the marker is shown, a touch only restores full opacity and
        // restarts the dim timer.
        if(meteringActive && meteringView.getVisibility() == View.VISIBLE){
            meteringView.setAlpha(1f);
            handler.removeMessages(MSG_DIM);
            handler.sendEmptyMessageDelayed(MSG_DIM, HIDE_DELAY_MS);
        }else {
            // Inverse of the mapping in requestMetering: x=960 with scaleX=1920 gives 127. The
            // offset is added only when placing the marker, not to the value sent.
            int touchX = (int) (x * 1.0f / scaleX * 255);
            int touchY = (int) (y * 1.0f / scaleY * 255);
            controller.sendTimedCommand((byte) 0x02, noopCallback, touchX, touchY);
            showMeteringAt(x + offsetX ,  y + offsetY );
        }
    }

    /**
     * Shared callback for commands whose replies are ignored.
     */
    private ResultCallback noopCallback = new ResultCallback() {
        @Override
        public void onResult(CmdResult result, Object data) {
        }
    };

    @Override
    public void onClick(View view) {
        // Off: hides the marker, sends 0 and cancels the dim. On: sends 1, shows the pressed image
        // and replaces the pending hide with a dim.
        if (view.getId() == R.id.x8_iv_interest_metering){
            if(meteringActive){
                meteringView.setVisibility(View.GONE);
                meteringActive = false;
                controller.sendShortCommand(0, noopCallback);
                handler.removeMessages(MSG_DIM);
            }else {
                controller.sendShortCommand(1, noopCallback);
                meteringView.setImageResource( R.drawable.x8_camera_interest_metering_pressed);
                meteringActive = true;
                handler.removeMessages(MSG_HIDE);
                handler.sendEmptyMessageDelayed(MSG_DIM ,HIDE_DELAY_MS);
            }
        }
    }

    public void setSdkSender(SdkCommandSender controller) {
        this.controller = controller;
        // The query in requestMetering runs 100 ms later on the handler's thread.
        handler.sendEmptyMessageDelayed(MSG_METERING, 100);
    }
    public void setScreenSize(float scaleX, float scaleY){
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setMeteringVisible(int mVisibility ,boolean bVisible) {
        // When bVisible is false the marker is forced to GONE whatever mVisibility holds;
        // otherwise mVisibility is applied as given.
        mVisibility = !bVisible ? View.GONE : mVisibility;
        meteringView.setVisibility(mVisibility);
    }
}
