/*
 * Tab bar of six setting categories that switches among six setting pages. bindView inflates the
 * bar, finds its buttons and creates the pages on it. bindDeviceState hands each page its
 * collaborators and fills the pages array in the order FC, RC, gimbal, channel, battery, general.
 * Choosing a category marks one button selected, calls onDestroy on the matching page and onHide
 * on the other five. bindDeviceState must therefore run before the first selection, or the pages
 * array still holds nulls.
 */
package app.x8.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import app.ack.AutoFcBattery;
import app.callbacks.BaseViewController;
import app.callbacks.FcStatusHelper;
import app.callbacks.GeneralActions;
import app.callbacks.ModeCallback;
import app.callbacks.QuadCallback;
import app.callbacks.SeekCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.PhotoController;
import app.state.CheckItemType;
import ai.mode.listener.MapVideoController;

public class SettingItemsHolder extends ViewGroupPanel implements View.OnClickListener {
    private ImageView fcButton, gimbalButton, batteryButton, rcButton, generalButton;

    private View channelButton, container;
    private GimbalSettingsHolder gimbalPage;
    private BatteryViewHolder batteryPage;
    private RcItemHolder rcPage;
    private ChannelSettingViewHolder channelPage;
    private FcItemController fcPage;
    private GeneralSettingsHolder generalPage;
    /**
     * Indexes 0 to 5 follow the same order as the boolean arguments of setButtonsSelected and
     * applyPageStates: FC, RC, gimbal, channel, battery, general.
     */
    private BaseViewController[] pages = new BaseViewController[6];
    private CheckItemType selectedItem = CheckItemType.FC_ITEM;

    public SettingItemsHolder(View view) {
        super(view);
    }

    /**
     * Each case turns on the single position matching selectedItem. For example, BATTERY_ITEM sets
     * position 4, so batteryButton is selected and pages[4] gets onDestroy while the rest get
     * onHide. An enum value without a case changes nothing.
     */
    private void updateSelectedState() {
        switch (selectedItem) {
            case BATTERY_ITEM:
                setButtonsSelected(false, false, false, false, true, false);
                applyPageStates(false, false, false, false, true, false);
                break;
            case FC_ITEM:
                setButtonsSelected(true, false, false, false, false, false);
                applyPageStates(true, false, false, false, false, false);
                break;
            case RC_ITEM:
                setButtonsSelected(false, true, false, false, false, false);
                applyPageStates(false, true, false, false, false, false);
                break;
            case GIMBAL_ITEM:
                setButtonsSelected(false, false, true, false, false, false);
                applyPageStates(false, false, true, false, false, false);
                break;
            case CHANNEL_ITEM:
                setButtonsSelected(false, false, false, true, false, false);
                applyPageStates(false, false, false, true, false, false);
                break;
            case GENERAL_ITEM:
                setButtonsSelected(false, false, false, false, false, true);
                applyPageStates(false, false, false, false, false, true);
                break;
        }
    }

    @Override
    public void initViews() {
        fcButton.setOnClickListener(this);
        rcButton.setOnClickListener(this);
        gimbalButton.setOnClickListener(this);
        channelButton.setOnClickListener(this);
        batteryButton.setOnClickListener(this);
        generalButton.setOnClickListener(this);
    }

    /**
     * Only the FC and channel pages are told to hide here. The other four pages keep their state.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (fcPage != null) {
            fcPage.onHide();
        }
        if (channelPage != null) {
            channelPage.onHide();
        }
    }

    /**
     * Fans the connection state out to each page that exists. The null checks let this run before
     * initPages.
     */
    @Override
    public void onConnectionChanged(boolean enabled) {
        if (fcPage != null) {
            fcPage.onConnectionChanged(enabled);
        }
        if (rcPage != null) {
            rcPage.onConnectionChanged(enabled);
        }
        if (batteryPage != null) {
            batteryPage.onConnectionChanged(enabled);
        }
        if (gimbalPage != null) {
            gimbalPage.onConnectionChanged(enabled);
        }
        if (channelPage != null) {
            channelPage.onConnectionChanged(enabled);
        }
        if (generalPage != null) {
            generalPage.onConnectionChanged(enabled);
        }
    }

    public void initPages(View root) {
        fcPage = new FcItemController(root);
        rcPage = new RcItemHolder(root);
        gimbalPage = new GimbalSettingsHolder(root);
        channelPage = new ChannelSettingViewHolder(root);
        batteryPage = new BatteryViewHolder(root);
        generalPage = new GeneralSettingsHolder(root);
    }

    public void setDeviceStatus(AutoFcBattery batteryReading) {
        if (batteryPage != null) {
            batteryPage.updateBatteryInfo(batteryReading);
        }
    }


    public void setRcChecked(boolean bConnected) {
        if (rcPage != null) {
            rcPage.onVisibilityChanged(bConnected);
        }
    }

    /**
     * Dereferences rcPage without a check, so initPages must have run first.
     */
    public void setRcLevels(int key, int value) {
        rcPage.updateKeyLabel(key, value);
    }

    /**
     * Needs at least six values, read by position. Fewer values throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setButtonsSelected(boolean... stats) {
        fcButton.setSelected(stats[0]);
        rcButton.setSelected(stats[1]);
        gimbalButton.setSelected(stats[2]);
        channelButton.setSelected(stats[3]);
        batteryButton.setSelected(stats[4]);
        generalButton.setSelected(stats[5]);
    }

    /**
     * The same senderControl is given to all six pages. The pages array is filled only here, and
     * updateSelectedState depends on it.
     */
    public void bindDeviceState(MapVideoController mapVideoController, ControlSender controlSender,
                                CommandSender senderControl, PhotoController commandManager,
                                CameraSender settings, ModeCallback settingActions,
                                SeekCallback listener, GeneralActions actions,
                                QuadCallback gimbalListener, FcStatusHelper statusHelper) {
        fcPage.setCommandManager(senderControl);
        rcPage.setService(senderControl);
        gimbalPage.setStateProvider(senderControl);
        gimbalPage.setController(settings);
        batteryPage.setPresenter(senderControl);
        channelPage.setPresenter(senderControl);
        channelPage.setChannelController(commandManager);
        generalPage.setController(senderControl);
        generalPage.setSettings(settings);
        fcPage.setReturnHomeManager(controlSender);
        fcPage.setPersonLocation(mapVideoController);
        fcPage.setSettingActions(settingActions);
        fcPage.setStatusHelper(statusHelper);
        rcPage.setListener(listener);
        generalPage.setActions(actions);
        gimbalPage.setGimbalListener(gimbalListener);
        pages[0] = fcPage;
        pages[1] = rcPage;
        pages[2] = gimbalPage;
        pages[3] = channelPage;
        pages[4] = batteryPage;
        pages[5] = generalPage;
    }



    /**
     * Loops over all six slots, so stats needs six values. Every slot must be filled by
     * bindDeviceState, or onDestroy or onHide hits a null.
     */
    public void applyPageStates(boolean... stats) {
        for (int i = 0; i < pages.length; i++) {
            if (stats[i]) {
                pages[i].onDestroy();
            } else {
                pages[i].onHide();
            }
        }
    }

    public CheckItemType getSelectedItem() {
        return selectedItem;
    }

    /**
     * Unlike a tap, this lets a caller select any category directly. It updates the buttons and
     * pages the same way.
     */
    public void selectItem(CheckItemType settingItem) {
        selectedItem = settingItem;
        updateSelectedState();
    }

    /**
     * Clicks from views other than the six tab buttons fall through every branch and change
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fc) {
            selectedItem = CheckItemType.FC_ITEM;
            updateSelectedState();

        } else if (id == R.id.img_rc) {
            selectedItem = CheckItemType.RC_ITEM;
            updateSelectedState();

        } else if (id == R.id.img_gimbal) {
            selectedItem = CheckItemType.GIMBAL_ITEM;
            updateSelectedState();

        } else if (id == R.id.img_channel) {
            selectedItem = CheckItemType.CHANNEL_ITEM;
            updateSelectedState();

        } else if (id == R.id.img_battery) {
            selectedItem = CheckItemType.BATTERY_ITEM;
            updateSelectedState();

        } else if (id == R.id.img_general) {
            selectedItem = CheckItemType.GENERAL_ITEM;
            updateSelectedState();

        }
    }

    @Override
    public void bindView(View view) {
        // With attachToRoot set to true, inflate returns the passed-in view, so container is that
        // parent. The pages are created on it with the tab layout already attached.
        container = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_fc_setting_items, (ViewGroup) view, true);
        fcButton = container.findViewById(R.id.img_fc);
        rcButton = container.findViewById(R.id.img_rc);
        gimbalButton = container.findViewById(R.id.img_gimbal);
        batteryButton = container.findViewById(R.id.img_battery);
        channelButton = container.findViewById(R.id.img_channel);
        generalButton = container.findViewById(R.id.img_general);
        initPages(container);
    }
}
