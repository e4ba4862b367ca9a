/*
 * Lets the user pick the function assigned to one remote-controller key from a three-column grid
 * and saves the choice. bindView inflates the layout, creates the adapter and calls initViews to
 * wire the back button. setKey then chooses the key's title and option list and marks the current
 * function. A pick in the adapter runs saveKeyValue, which writes the position to shared
 * preferences under that key's name and reports it to the SizeCallback. Back hides the panel and
 * calls the callback's onStart.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.control.PrefKeys;
import app.ui.adapter.KeyDefineAdapter;
import app.ui.panel.SizeCallback;
import app.ui.panel.ToggleablePanel;

public class FiveKeyHolder extends ToggleablePanel implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private KeyDefineAdapter adapter;
    private SizeCallback listener;
    private Context layoutContext;
    /**
     * Codes 0 to 4 are the five-way key directions (up, down, left, right, centre); 10 to 15 are
     * the other keys handled by bindKeyTitle and saveKeyValue.
     */
    private int keyIndex;
    /**
     * Position of the currently assigned function within functions; the adapter marks it as
     * selected.
     */
    private int functionIndex;
    private String[] functions;

    public FiveKeyHolder(View root) {
        super(root);
    }

    /**
     * Needs bindView to have run, since titleView and layoutContext are used without a check. All
     * five directions share one option array, keys 12 and 13 share one, and 14 and 15 share
     * another. A keyIndex not listed, such as 7, leaves the title and functions as they were, so
     * the adapter gets the previous list (null before any match) with the new selected index.
     */
    private void bindKeyTitle() {
        switch (keyIndex) {
            case 0:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_up));
                functions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
                break;
            case 1:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_down));
                functions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
                break;
            case 2:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_left));
                functions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
                break;
            case 3:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_right));
                functions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
                break;
            case 4:
                titleView.setText(layoutContext.getString(R.string.x8_rc_setting_five_key_center));
                functions = context.getResources().getStringArray(R.array.x8s21_five_key_define_option);
                break;
            case 10:
                titleView.setText(R.string.x8s21_key_c3);
                functions = context.getResources().getStringArray(R.array.x8s21_c3_func_array);
                break;
            case 11:
                titleView.setText(R.string.x8s21_key_c4);
                functions = context.getResources().getStringArray(R.array.x8s21_c4_func_array);
                break;
            case 12:
                titleView.setText(R.string.x8s21_key_c5);
                functions = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                break;
            case 13:
                titleView.setText(R.string.x8s21_key_c6);
                functions = context.getResources().getStringArray(R.array.x8s21_c5_func_array);
                break;
            case 14:
                titleView.setText(R.string.x8s21_key_axu1);
                functions = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                break;
            case 15:
                titleView.setText(R.string.x8s21_key_axu2);
                functions = context.getResources().getStringArray(R.array.x8s21_axu_func_array);
                break;

        }
        if (adapter != null) {
            adapter.setKeyNames(functions);
            adapter.setSelectedIndex(functionIndex);
        }
    }

    /**
     * Runs with the position the adapter reports; nothing is saved unless a listener is set. Each
     * key writes to its own preference key; picking position 2 for key 11, for example, stores 2
     * under rc_key_c4. For a keyIndex not listed nothing is written, yet the listener is still
     * told.
     */
    private void saveKeyValue(int position) {
        if (listener != null) {
            if (keyIndex == 0) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyUp, position);
            } else if (keyIndex == 1) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyDown, position);
            } else if (keyIndex == 2) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyLeft, position);
            } else if (keyIndex == 3) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyRight, position);
            } else if (keyIndex == 4) {
                SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyCentre, position);
            } else if (keyIndex == 10) {
                SPStoreManager.getInstance().saveInt("rc_key_c3", position);
            } else if (keyIndex == 11) {
                SPStoreManager.getInstance().saveInt("rc_key_c4", position);
            } else if (keyIndex == 12) {
                SPStoreManager.getInstance().saveInt("rc_key_c5", position);
            } else if (keyIndex == 13) {
                SPStoreManager.getInstance().saveInt("rc_key_c6", position);
            } else if (keyIndex == 14) {
                SPStoreManager.getInstance().saveInt("rc_key_axu1", position);
            } else if (keyIndex == 15) {
                SPStoreManager.getInstance().saveInt("rc_key_axu2", position);
            }

            listener.onSizeChanged(keyIndex, position);
        }
    }

    /**
     * Called from bindView after the views are found, where contentGroup is set, so the back
     * button is wired on that path.
     */
    @Override
    public void initViews() {
        if (contentGroup != null) {
            backButton.setOnClickListener(this);
        }
    }

    /**
     * Unlike onResume, this clears readyFlag and then runs the onKeyChanged hook, which is empty
     * here.
     */
    @Override
    public void onStop() {
        readyFlag = false;
        contentGroup.setVisibility(View.GONE);
        onKeyChanged();
    }

    /**
     * Redraws the grid; this needs bindView to have created the adapter first.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        readyFlag = true;
        contentGroup.setVisibility(View.VISIBLE);
    }

    public void onKeyChanged() {
    }

    public void setListener(SizeCallback listener) {
        this.listener = listener;
    }

    /**
     * Both indexes are stored before bindKeyTitle reads them.
     */
    public void setKey(int keyIndex, int functionIndex) {
        this.keyIndex = keyIndex;
        this.functionIndex = functionIndex;
        bindKeyTitle();
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the panel first and then signals the listener through onStart.
        if (v.getId() == R.id.img_return) {
            onStop();
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void bindView(View root) {

        // With attachToRoot true, contentGroup is the root passed in, so onStop and onResume
        // toggle that whole root's visibility.
        contentGroup = LayoutInflater.from(root.getContext())
                .inflate(R.layout.x8d_main_rc_item_five_key_define, (ViewGroup) root, true);
        layoutContext = contentGroup.getContext();
        backButton = contentGroup.findViewById(R.id.img_return);
        titleView = contentGroup.findViewById(R.id.tv_title);

        RecyclerView recyclerView = contentGroup.findViewById(R.id.recycle_five_key);
        GridLayoutManager layoutManager = new GridLayoutManager(layoutContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KeyDefineAdapter(layoutContext);
        recyclerView.setAdapter(adapter);
        // With no item animator, selection changes redraw the grid without animation.
        recyclerView.setItemAnimator(null);
        adapter.setListener(this::saveKeyValue);
        initViews();
    }
}
