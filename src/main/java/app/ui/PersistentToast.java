/*
 * Shows a toast-like message by adding an inflated view to the hosting Activity's content frame
 * and removing it later through a main-looper Handler. The Builder collects style options, copies
 * them into a new instance and calls createView. createView finds the content frame, inflates and
 * styles the view once, and measures it. show then sets the text, attaches the view if it is
 * detached, and schedules its removal. Each show cancels the pending removal, so repeated calls
 * keep the message up and restart the timer.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;

import app.util2.DensityUtil2;

import java.lang.ref.WeakReference;

public class PersistentToast {
    private final Context context;
    /**
     * show compares this with Toast.LENGTH_LONG and LENGTH_SHORT. Any other value schedules no
     * removal.
     */
    private final int duration;
    private View toastView;
    private TextView messageView;
    private ViewGroup contentView;
    private final LayoutInflater inflater;
    private final ToastHandler handler;
    private int gravity = Gravity.CENTER;

    private int textColor = Color.WHITE;
    /**
     * Passed to TextView.setTextSize(float), which takes scaled pixels.
     */
    private int textSize = 20;
    private int backgroundRes;

    /**
     * Holds the toast only weakly, so a pending message does not keep it reachable. Message code 1
     * is the only one used, and it removes the view.
     */
    public static class ToastHandler extends Handler {

        WeakReference<PersistentToast> owner;

        @Override
        public void handleMessage(Message msg) {
            PersistentToast toast = owner.get();
            // The message is dropped if the toast has been collected or the code is not 1.
            if (toast == null || msg.what != 1) {
                return;
            }
            toast.removeToastView();
        }

        private ToastHandler(Looper looper, PersistentToast persistentToast) {
            super(looper);
            owner = new WeakReference<>(persistentToast);
        }

        private ToastHandler(PersistentToast persistentToast) {
            this(Looper.getMainLooper(), persistentToast);
        }
    }

    /**
     * Only detaches the view. The view and its text are kept for the next show.
     */
    private void removeToastView() {
        if (this.toastView != null) {
            contentView.removeView(toastView);
        }
    }

    private void prepareView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;

        // Any gravity other than CENTER, such as BOTTOM, adds a 43dp bottom margin.
        if (params.gravity != Gravity.CENTER) {
            params.bottomMargin = DensityUtil2.dip2px(context, 43);
        }
        // The view is inflated and styled only once; later calls just refresh its layout params.
        // So the style fields read here must be set before the first call, as build does.
        if (this.toastView == null) {
            this.toastView = this.inflater.inflate(R.layout.x8d_toast_persistent, null, false);
            this.messageView = this.toastView.findViewById(R.id.tv_msg);

            this.messageView.setTextColor(this.textColor);
            this.messageView.setTextSize(this.textSize);

            if (this.backgroundRes != 0) {
                this.toastView.setBackgroundResource(this.backgroundRes);
            }
        }

        this.toastView.setLayoutParams(params);
    }

    private void createView() {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.contentView = ((Activity) context).findViewById(  android.R.id.content);


        prepareView();

        // AT_MOST with the largest size a MeasureSpec can hold lets the view measure to its
        // content.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST);
        this.toastView.measure(widthSpec, heightSpec);
    }

    public void show(String message) {
        if (message == null) {
            return;
        }

        // Cancelling the pending removal gives each new message a full duration. With
        // LENGTH_SHORT, calls at 0 ms and 1500 ms keep the view up until 3500 ms.
        this.handler.removeMessages(1);

        if (this.messageView != null) {
            this.messageView.setText(message);
        }

        // View not currently in any container, then add.
        if (this.toastView.getParent() == null && this.toastView != null) {
            this.contentView.addView(this.toastView);
        }

        if (this.duration == Toast.LENGTH_LONG) {
            this.handler.sendEmptyMessageDelayed(1, 3000);
        } else if (this.duration == Toast.LENGTH_SHORT) {
            this.handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    private PersistentToast(Context context, int duration) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Bound to the main looper, so the removal always runs on the main thread.
        this.handler = new ToastHandler(this);
        this.duration = duration;
    }

    /**
     * The defaults match the toast's own: text size 20, white text, centered, no background.
     */
    public static class Builder {
        private final Context context;
        private final int duration;
        private int textSize = 20;
        private int textColor = Color.WHITE;
        private int gravity = Gravity.CENTER;


        private int backgroundRes;

        public Builder(Context context, int duration) {
            this.context = context;
            this.duration = duration;
        }

        /**
         * The style fields are copied before createView because prepareView reads them when it
         * styles the freshly inflated view.
         */
        public PersistentToast build() {
            PersistentToast persistentToast = new PersistentToast(this.context, this.duration);

            persistentToast.textColor = this.textColor;
            persistentToast.textSize = this.textSize;
            persistentToast.backgroundRes = this.backgroundRes;
            persistentToast.gravity = this.gravity;
            persistentToast.createView();

            return persistentToast;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }


        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }
}
