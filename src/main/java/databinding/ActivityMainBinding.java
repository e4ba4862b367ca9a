/*
 * Inflates the main screen layout and resolves each child view by id once, in the private
 * constructor, so callers read ready fields instead of repeating lookups. inflate is the only way
 * to build one. It inflates with a null parent and attachToParent false, so the caller must attach
 * getRoot() itself, for example through setContentView. The root is cast to LinearLayout, so if
 * the layout's top element is anything else, inflate throws ClassCastException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.briritor.app.R;
import com.briritor.app.ui.main.SelectButtonView;

/**
 * Typed references to the views of R.layout.activity_main.
 */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final Button btnAccount;
    public final Button btnAlbum;
    public final Button btnContact;
    public final Button btnLink;
    public final Button btnLocate;
    public final Button btnNoFlyZone;
    public final Button btnSetting;
    public final LinearLayout layoutLink;
    public final SelectButtonView selectButtonView;
    public final TextView tvDeviceName;
    public final TextView tvFirmware;
    public final TextView tvSlogan;
    public final ViewPager viewPager;

    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when an id is absent from this layout, so a field can end up
        // null here instead of failing at inflate.
        btnAccount = rootView.findViewById(R.id.btn_account);
        btnAlbum = rootView.findViewById(R.id.btn_album);
        btnContact = rootView.findViewById(R.id.btn_contact);
        btnLink = rootView.findViewById(R.id.btn_link);
        btnLocate = rootView.findViewById(R.id.btn_locate);
        btnNoFlyZone = rootView.findViewById(R.id.btn_no_fly_zone);
        btnSetting = rootView.findViewById(R.id.btn_setting);
        layoutLink = rootView.findViewById(R.id.layout_link);
        selectButtonView = rootView.findViewById(R.id.select_button_view);
        tvDeviceName = rootView.findViewById(R.id.tv_device_name);
        tvFirmware = rootView.findViewById(R.id.tv_firmware);
        tvSlogan = rootView.findViewById(R.id.tv_slogan);
        viewPager = rootView.findViewById(R.id.view_pager);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
