/*
 * Inflates a landing confirm panel with a flag image and two buttons. Back calls onBackClicked and
 * confirm calls onLandingConfirm, with no state kept between clicks. setListener must be called
 * before either button is tapped.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;

public class LandingConfirmPanel implements View.OnClickListener {

    private View rootView;
    private View returnView;
    private View confirmView;
    private AiPanelListener listener;
    private ImageView flagImage;


    public LandingConfirmPanel(Activity context, View parent) {
        // With attach set to true, inflate adds the layout to parent and returns parent, so
        // rootView is the parent view.
        rootView=context.getLayoutInflater().inflate(R.layout.x8s21_ai_landing_layout,(ViewGroup)parent,true);
        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks(){
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View root){
        returnView=root.findViewById(R.id.img_ai_follow_return);
        confirmView=root.findViewById(R.id.btn_ai_follow_confirm_ok);
        flagImage=(ImageView) root.findViewById(R.id.img_landing_flag);
        // The flag bitmap is fixed and loaded once, through BitmapCache.
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(),R.drawable.x8_img_landing_flag));
    }

    public void setListener(AiPanelListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {//确认
            listener.onLandingConfirm();
        }
    }
}
