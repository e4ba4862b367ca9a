/*
 * Shows the landing confirmation view with a flag image and forwards its two clicks to a
 * MidaRoPanel listener: return resets the AI items and confirm calls confirmAiExit. setListener
 * must run before the first click.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.midaro.ui.MidaRoPanel;
import app.geo.BitmapCache;

public class AiLandingConfirmPanel implements View.OnClickListener {


    private View returnButton;
    private View confirmButton;

    private ImageView flagImage;


    private MidaRoPanel listener;
    private  View rootView;

    public AiLandingConfirmPanel(Activity activity, View parent){
        // attachToRoot true returns the parent, so rootView is the parent and lookups search its
        // subtree.
        rootView =activity.getLayoutInflater().inflate(R.layout.x8d_ai_landing_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void initViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        flagImage = (ImageView) view.findViewById(R.id.img_landing_flag);
        // The flag bitmap is fetched through BitmapCache for the landing flag drawable.
        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_landing_flag));
    }


    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.img_ai_follow_return){
            listener.resetAiItems();
        }else if (id ==R.id.btn_ai_follow_confirm_ok){
            // Confirm has no checkbox or setting to record; it goes straight to the listener.
            listener.confirmAiExit();
        }
    }
}
