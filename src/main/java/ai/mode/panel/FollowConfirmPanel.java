/*
 * Inflates a follow-mode picker into the given parent and runs a two-screen flow. The first screen
 * is a list of three follow options. The second is an info/confirm screen with a title, a tip
 * line, a flag image and a "don't show again" check box. The int field state records the chosen
 * option and is shared by the option, back and confirm handlers. Picking an option shows the
 * confirm screen when that option's tip setting is on, and otherwise reports straight to the
 * listener. setListener must be called before any click reaches the listener.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class FollowConfirmPanel implements View.OnClickListener {

    /**
     * 0 while the list is showing, and 1, 2 or 3 once normal, parallel or lockup is picked. Only
     * the back button sets it to 0 again, so it keeps the last option after a confirm.
     */
    private int state;
    private View rootView;
    private View returnView;
    private View confirmButton;
    private ScrollView scrollView;
    private CheckBox confirmCheckBox;

    private View itemLayout;
    private View rootTouchLayout;

    private ImageView flagImage;

    private View normalLayout;
    private View parallelLayout;
    private View lockupLayout;

    private View infoConfirmLayout;

    private TextView titleView;
    private TextView confirmTitleFirst;
    private TextView confirmTitleSecond;

    private AiPanelListener listener;

    public FollowConfirmPanel(Activity context, View parent) {
        // Passing true attaches the inflated layout to parent, and inflate then returns parent
        // itself, so rootView and the later findViewById lookups cover the whole parent.
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_follow_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindClicks();
    }

    /**
     * Must run after bindViews, because it dereferences the views that bindViews looks up.
     */
    public void bindClicks() {
        returnView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        parallelLayout.setOnClickListener(this);
        lockupLayout.setOnClickListener(this);
    }

    /**
     * Leaves the panel on the option list, with the list visible, the confirm screen hidden and
     * the follow heading as title; this is the same state the back button restores.
     */
    public void bindViews(View root) {
        returnView = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = (CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);
        rootTouchLayout = root.findViewById(R.id.rl_ai_follow_confirm);
        // Consume touches so they don't reach the views underneath
        rootTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        itemLayout = root.findViewById(R.id.ll_ai_follow_item);
        infoConfirmLayout = root.findViewById(R.id.rl_ai_follow_info_confirm);
        titleView = (TextView) root.findViewById(R.id.tv_ai_follow_title);
        confirmTitleFirst = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title1);
        confirmTitleSecond = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title2);
        scrollView = (ScrollView) root.findViewById(R.id.sv_ai_items);
        normalLayout = root.findViewById(R.id.rl_ai_follow_normal);
        parallelLayout = root.findViewById(R.id.rl_ai_follow_parallel);
        lockupLayout = root.findViewById(R.id.rl_ai_follow_lockup);

        itemLayout.setVisibility(View.VISIBLE);
        itemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        infoConfirmLayout.setVisibility(View.GONE);
        titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow));
        flagImage = (ImageView) root.findViewById(R.id.img_follow_flag);
    }

    /**
     * Swaps the list for the confirm screen. content1 fills only the first tip line;
     * confirmTitleSecond keeps whatever text the layout gives it. The flag bitmap is fetched
     * through BitmapCache by resource id.
     */
    public void showConfirm(String title, String content1, int imageId) {
        itemLayout.setVisibility(View.GONE);
        infoConfirmLayout.setVisibility(View.VISIBLE);
        titleView.setText(title);
        confirmTitleFirst.setText(content1);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), imageId));
    }

    /**
     * The button is enabled only when both flags are true; for example, (true, false) or (false,
     * false) disables it.
     */
    public void setConfirmEnabled(boolean enableFirst, boolean enableSecond) {
        if (enableFirst && enableSecond) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }

    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back works in two steps. From the list (state 0) it leaves the panel through the
        // listener. From the confirm screen it scrolls the list to the top, shows it again,
        // restores the title and sets state back to 0.
        if (id == R.id.img_ai_follow_return) {
            if (state == 0) {
                listener.onBackClicked();
            } else {
                state = 0;
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                itemLayout.setVisibility(View.VISIBLE);
                infoConfirmLayout.setVisibility(View.GONE);
                titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {//确认
            // A checked box means the tip is not shown again
            if (state == 1) {
                // The setting written depends on state, so it goes to whichever option opened the
                // confirm screen.
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setFollowNormalTipEnabled(false);
                } else {
                    SettingsManager.getInstance().setFollowNormalTipEnabled(true);
                }
            } else if(state==2){
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setFollowParallelTipEnabled(false);
                } else {
                    SettingsManager.getInstance().setFollowParallelTipEnabled(true);
                }
            }else if(state==3){
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setFollowLockupTipEnabled(false);
                } else {
                    SettingsManager.getInstance().setFollowLockupTipEnabled(true);
                }
            }
            // Reports the option as a zero-based index: normal is 0, parallel is 1 and lockup is
            // 2. For example, state 3 reports 2.
            listener.onFollowConfirm(state-1);
        } else if (id == R.id.rl_ai_follow_normal) {
            // State is recorded before the tip check, so a later confirm or back click knows which
            // option's setting to write.
            state = 1;
            // With the normal tip on, the confirm screen shows the normal title, tip and flag.
            // With it off, index 0 goes to the listener at once and the list stays visible.
            if (SettingsManager.getInstance().isFollowNormalTipEnabled()) {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_normal),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip1),
                        R.drawable.x8_img_follow_normal_flag);
            } else {
                listener.onFollowConfirm(state-1);
            }
        } else if (id == R.id.rl_ai_follow_parallel) {
            state = 2;
            // Same pattern for parallel: the tip shows the parallel screen; otherwise index 1 is
            // reported immediately.
            if (SettingsManager.getInstance().isFollowParallelTipEnabled()) {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel_tip1),
                        R.drawable.x8_img_follow_flag1);
            } else {
                listener.onFollowConfirm(state-1);
            }
        } else if (id == R.id.rl_ai_follow_lockup) {
            state = 3;
            // Same pattern for lockup: the tip shows the lockup screen with the lock flag;
            // otherwise index 2 is reported immediately.
            if (SettingsManager.getInstance().isFollowLockupTipEnabled()) {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup_tip1),
                        R.drawable.x8_img_follow_lock_flag);
            } else {
                listener.onFollowConfirm(state-1);
            }
        }
    }
}
