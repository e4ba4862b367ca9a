/*
 * Shows the progress panel for one automatic flight action, chosen by flightType, and reports its
 * end to a PairCallback. onShow inflates the layout and calls beginFlight, which moves state from
 * IDLE to RUNING, signals onPairStart and fills in the label and icon for the type. Tapping back
 * while RUNING opens a confirm dialog whose right button calls cancelFlight. cancelFlight sets
 * STOP and sends the matching exit command through the ControlSender, and the reply moves state to
 * WAIT_EXIT or back to RUNING. notifyComplete and abort both reset to IDLE before telling the
 * listener, and abort also takes the aircraft out of AI mode.
 */
package app.ai.panel2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.PairCallback;
import app.callbacks.VisibilityPanel;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.state.ExitState;
import app.mapconfig.MapConfigurator;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.X8ToastUtil;

/**
 * Serves as its own click listener and as the exit dialog's button listener, so all user input
 * arrives through onClick, onLeftClick and onRightClick.
 */
public class AiFlightStatePanel extends VisibilityPanel implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener{
    private Activity activity;
    private TextView statusText;
    private ImageView backImage;
    private ImageView flagImage;
    private View flagLayout;

    private CustomDoubleDialog exitDialog;

    /**
     * Gets onPairStart when a flight begins and onPairResult when it ends; every use is
     * null-checked, so the panel also runs without one.
     */
    private PairCallback listener;
    private int flightType = 0;// 0初始化值；2、起飞；3、降落；7、返航；8、数传失控返航；9、低电量返航；
    protected int slideDistance = MapConfigurator.panelSlideDistance;
    /**
     * Shared between the UI methods and the asynchronous exit-command callbacks, which act only
     * while it is still STOP.
     */
    ExitState state = ExitState.IDLE;

    /**
     * Used without a null check in cancelFlight, so setController must be called before the user
     * can confirm an exit.
     */
    private ControlSender controller;
    protected boolean attached;
    public AiFlightStatePanel(Activity activity,View parent,int type) {
        super(parent);
        this.activity = activity;
        this.flightType = type;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void reset() {
        // Clearing attached makes a later link loss a no-op, and returning to IDLE lets
        // beginFlight run again on the next show.
        attached = false;
        state = ExitState.IDLE;
        super.reset();
    }

    /**
     * Only a lost link on an attached panel with a flight still active aborts it. A restored link,
     * or an idle panel, is ignored.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        if(attached&&connected ==false){
            if(state != ExitState.IDLE){
                abort();
            }
        }
    }

    @Override
    public void onShow() {
        // This is set before beginFlight so that onConnectionChanged treats the panel as live from
        // now on.
        attached = true;
        panelView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8s21_ai_takeoff_landing_return_excute_layout, (ViewGroup) rootView, true);

        backImage = panelView.findViewById(R.id.img_ai_follow_back);
        statusText = panelView.findViewById(R.id.tv_take_land_return);
        flagLayout = panelView.findViewById(R.id.rl_flag_small);
        flagImage = panelView.findViewById(R.id.img_ai_flag_small);

        flagLayout.setVisibility(View.GONE);
        backImage.setVisibility(View.GONE);
        flagImage.setVisibility(View.GONE);

        backImage.setOnClickListener(this);
        flagLayout.setOnClickListener(this);

        beginFlight();
        super.onShow();
    }

    @Override
    public void bindView(View rootView) {

    }
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // State can change while the dialog is open, for example a completion resetting it to
        // IDLE, so the click is dropped unless the flight is still RUNING.
        if(state == ExitState.RUNING){
            cancelFlight();
        }
    }
    /**
     * A code of 1 maps to success; any other value, such as 0 or 2, maps to failure.
     */
    public void completeFromCode(int code){
        notifyComplete(code == 1);
    }
    public void notifyComplete(boolean suc){
        // Resetting first makes state IDLE, so an exit reply still in flight, which needs STOP, is
        // ignored once the flight has completed.
        reset();
        boolean isSuc = suc;
        String message = "";
        // Each of the five known types sets its message and forces isSuc to true, so suc only
        // reaches the listener when flightType matches none of them; in that case the message
        // stays empty.
        if(flightType ==2){
            message = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
            isSuc = true;
        }else if(flightType ==3){
            message = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
            isSuc = true;
        }else  if(flightType == 7){
            message = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
            isSuc = true;
        }else if(flightType ==8){
            message = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
            isSuc = true;
        }else if(flightType ==9){
            message = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
            isSuc = true;
        }
        if(listener!=null){
            listener.onPairResult(message,isSuc);
        }
    }
    public void abort(){
        // The aircraft leaves AI mode before the reset. The listener then always gets false, with
        // the same message strings notifyComplete uses.
        DroneHub.getInstance().getAircraft().exitAiMode();
        reset();
        String message = "";
        if(flightType ==2){
            message = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
        }else if(flightType ==3){
            message = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
        }else  if(flightType == 7){
            message = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
        }else if(flightType ==8){
            message = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
        }else if(flightType ==9){
            message = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
        }
        if(listener!=null){
            listener.onPairResult(message,false);
        }
    }
    public void setController(ControlSender controller){
        this.controller = controller;
    }
    public void setListener(PairCallback listener){
        this.listener = listener;
    }
    public void showExitDialog(){
        String title = "";
        String content = "";
        if(flightType ==2){
            title = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
            content = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        }else if(flightType ==3){
            title = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            content = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if(flightType == 7){
            title = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }else if(flightType ==8){
            title = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }else if(flightType ==9){
            title = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            content = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }

        // Passing this routes the dialog's buttons to onLeftClick and onRightClick; a new dialog
        // is built on each call.
        exitDialog = new CustomDoubleDialog(rootView.getContext(),title,content,this);
        exitDialog.show();
    }
    public void beginFlight(){
        // Only an IDLE panel starts, so a second call before reset neither repeats onPairStart nor
        // rewrites the views.
        if(state != ExitState.IDLE){
            return;
        }
        state = ExitState.RUNING;
        if(listener!=null){
            listener.onPairStart();
        }
        // An unknown flightType leaves res at 0, which clears the flag background, and leaves the
        // label empty.
        int res = 0;
        String message = "";
        if(flightType ==2){
            message = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
            res = R.drawable.x8_img_take_off_small;
        }else if(flightType ==3){
            message = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            res = R.drawable.x8_img_landing_small;
        }else  if(flightType == 7){
            message = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            res = R.drawable.x8_img_return_small;
        }else if(flightType ==8){
            message = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            res = R.drawable.x8_img_return_small;
        }else if(flightType ==9){
            message = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            res = R.drawable.x8_img_return_small;
        }

        // statusText and flagImage are bound in onShow, so this must run after the layout has been
        // inflated.
        statusText.setText(message);
        flagImage.setBackgroundResource(res);
    }
    public void cancelFlight(){
        // Setting STOP before sending stops onClick from reopening the dialog while the request is
        // out. It also lets each callback tell whether the panel has moved on in the meantime.
        state = ExitState.STOP;
        if(flightType == 2){
            controller.exitTakeoff(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    // A reply that arrives after a reset or another state change is dropped.
                    // Success moves to WAIT_EXIT, where neither the back button nor onRightClick
                    // acts, and failure returns to RUNING so the dialog can be offered again.
                    if(state != ExitState.STOP) return;
                    if(result.isSuccess()){
                        state = ExitState.WAIT_EXIT;
                    }else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }else if(flightType == 3){
            controller.exitLanding(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(state != ExitState.STOP) return;
                    if(result.isSuccess()){
                        state = ExitState.WAIT_EXIT;
                    }else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }else if(flightType == 7){
            controller.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(state != ExitState.STOP) return;
                    if(result.isSuccess()){
                        state = ExitState.WAIT_EXIT;
                    }else {
                        state = ExitState.RUNING;

                        // Only this return-home variant shows a toast, and only when the failure
                        // report code is 50; types 8 and 9 send the same command but fail without
                        // one.
                        if(50 == result.getMsgRpt())
                            X8ToastUtil.showToast(rootView.getContext(),getTextById(R.string.x8_ai_fly_return_home_error),Toast.LENGTH_SHORT);
                    }
                }
            });
        }else if(flightType == 8){
            // Sends the same exit command as type 7; the return-home types differ only in their
            // texts and in the toast.
            controller.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(state != ExitState.STOP) return;
                    if(result.isSuccess()){
                        state = ExitState.WAIT_EXIT;
                    }else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }else if(flightType == 9){
            controller.exitReturnHome(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(state != ExitState.STOP) return;
                    if(result.isSuccess()){
                        state = ExitState.WAIT_EXIT;
                    }else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_ai_follow_back:
                // The dialog is offered only during a running flight, not while a cancel request
                // is pending or after one has succeeded.
                if(state == ExitState.RUNING){
                    showExitDialog();
                }
                break;
            case  R.id.rl_flag_small:
                // Each tap flips the label between VISIBLE and GONE; INVISIBLE counts as not
                // visible and becomes VISIBLE.
                if(statusText.getVisibility() ==View.VISIBLE){
                    statusText.setVisibility(View.GONE);
                }else {
                    statusText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
