/*
 * Panel for choosing which function a remote-controller key performs, picked from a three-column
 * grid. `bindView` inflates the layout into the parent, finds the views, builds the grid with a
 * `KeyDefineAdapter`, and routes its selections to `saveKeyFunction`. `setKeyIndex` then stores
 * the key type and current choice and refreshes the title and labels. A selection is saved to
 * `SPStoreManager` under a key-specific name and reported through `SizeCallback.onSizeChanged`.
 * The return button hides the panel and calls `onLayout`. `bindView` has to run before
 * `setKeyIndex`, because `refreshKeyLabel` writes to `titleView` unchecked.
 */
package app.x8.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.adapter.KeyDefineAdapter;
import app.control.PrefKeys;
import app.callbacks.SizeCallback;
import app.callbacks.ViewGroupPanel;

public class FiveKeyViewHolder extends ViewGroupPanel implements View.OnClickListener {

    /**
     * Handled `keyType` values are 0–4 and 10–15, and each chooses a title, a label array and a
     * preference name. `selectedIndex` is the item shown as chosen.
     */
    private int keyType, selectedIndex;
    private Context layoutContext;
    private ImageView returnButton;
    private KeyDefineAdapter keyAdapter;
    private TextView titleView;
    private SizeCallback keyCallback;
    private String[] funcNames;

    public FiveKeyViewHolder(View itemView) {
        super(itemView);
    }

    private void refreshKeyLabel() {
        // Any other value leaves the previous title and `funcNames` in place. Cases 12 and 13
        // share one array, as do 14 and 15, and cases 10–15 read through the inherited `context`
        // field.
        switch (keyType) {
            case 0:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_up));
                funcNames = RcItemHolder.options;
                break;
            case 1:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_down));
                funcNames = RcItemHolder.options;
                break;
            case 2:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_left));
                funcNames = RcItemHolder.options;
                break;
            case 3:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_right));
                funcNames = RcItemHolder.options;
                break;
            case 4:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_center));
                funcNames = RcItemHolder.options;
                break;
            case 10:
                titleView.setText(R.string.x8s21_key_c3);
                funcNames = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
                break;
            case 11:
                titleView.setText(R.string.x8s21_key_c4);
                funcNames = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
                break;
            case 12:
                titleView.setText(R.string.x8s21_key_c5);
                funcNames = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                break;
            case 13:
                titleView.setText(R.string.x8s21_key_c6);
                funcNames = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                break;
            case 14:
                titleView.setText(R.string.x8s21_key_axu1);
                funcNames = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                break;
            case 15:
                titleView.setText(R.string.x8s21_key_axu2);
                funcNames = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                break;
        }
        // Before `bindView` the adapter is `null`, so the labels reach the grid only on a later
        // refresh.
        if (keyAdapter != null) {
            keyAdapter.setLabels(funcNames);
            keyAdapter.setSelectedIndex(selectedIndex);
        }
    }

    private void saveKeyFunction(int index) {
        // The store write sits inside this check, so with no listener the choice is not saved. An
        // unhandled `keyType` saves nothing but still reports the index.
        if (keyCallback != null) {
            if (keyType == 0) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyUp, index);
            } else if (keyType == 1) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyDown, index);
            } else if (keyType == 2) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyLeft, index);
            } else if (keyType == 3) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyRight, index);
            } else if (keyType == 4) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyCentre, index);
            } else if (keyType == 10) {
                SPStoreManager.getInstance().saveInt("rc_key_c3", index);
            } else if (keyType == 11) {
                SPStoreManager.getInstance().saveInt("rc_key_c4", index);
            } else if (keyType == 12) {
                SPStoreManager.getInstance().saveInt("rc_key_c5", index);
            } else if (keyType == 13) {
                SPStoreManager.getInstance().saveInt("rc_key_c6", index);
            } else if (keyType == 14) {
                SPStoreManager.getInstance().saveInt("rc_key_axu1", index);
            } else if (keyType == 15) {
                SPStoreManager.getInstance().saveInt("rc_key_axu2", index);
            }
            keyCallback.onSizeChanged(keyType, index);
        }
    }

    @Override
    public void initViews() {
        // Before `bindView` both `groupView` and `returnButton` are `null`, so this returns early.
        if (null == groupView) {
            return;
        }
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onHide() {
        // Hides the whole inflated view (the parent, see `bindView`) and then runs the `onHidden`
        // hook.
        visible = false;
        groupView.setVisibility(View.GONE);
        onHidden();
    }

    /**
     * Empty hook run after every hide; a subclass can override it.
     */
    public void onHidden() {

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Redraws every grid item; this relies on `keyAdapter` having been created in `bindView`.
        keyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Restores visibility, the reverse of `onHide`.
        visible = true;
        groupView.setVisibility(View.VISIBLE);
    }

    public void setListener(SizeCallback callback) {
        keyCallback = callback;
    }

    public void setKeyIndex(int keyIndex, int selectIndex) {
        // Both fields must be set before the refresh, since `refreshKeyLabel` reads them.
        keyType = keyIndex;
        selectedIndex = selectIndex;
        refreshKeyLabel();
    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled. The panel hides first, then the listener is asked to
        // lay out again.
        if (v.getId() == R.id.img_return) {
            onHide();
            if (keyCallback != null) {
                keyCallback.onLayout();
            }
        }
    }

    @Override
    public void bindView(View parent) {
        // With attachToRoot true, inflate returns parent, so groupView is parent itself. Lookups
        // and onHide() act on the whole parent.
        this.groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_main_rc_item_five_key_define, (ViewGroup)parent, true);
        layoutContext = groupView.getContext();
        returnButton = groupView.findViewById(R.id.img_return);
        titleView = groupView.findViewById(R.id.tv_title);
        RecyclerView recyclerView = groupView.findViewById(R.id.recycle_five_key);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(layoutContext, 3));
        keyAdapter = new KeyDefineAdapter(layoutContext);
        recyclerView.setAdapter(keyAdapter);
        // With no item animator, selection changes redraw at once without change animations.
        recyclerView.setItemAnimator(null);
        // The adapter's chosen index flows to `saveKeyFunction`, which saves it and notifies
        // `keyCallback`.
        keyAdapter.setSelectionListener(this::saveKeyFunction);
        // Runs after `returnButton` is found, because `initViews` attaches its click listener.
        initViews();
    }
}
