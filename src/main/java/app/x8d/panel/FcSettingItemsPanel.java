/*
 * Hosts a six-tab settings screen with one image button and one sub-panel per area: flight
 * controller, remote control, gimbal, channel, battery and general. Exactly one tab is selected at
 * a time. bindView inflates the tab strip into the given container and creates the six sub-panels
 * on it. bindPanels then hands each sub-panel its command and callback objects and fills the
 * panels array. A click or selectItem sets currentItem, and refreshSelection turns that into two
 * matching six-flag lists: one highlights buttons, the other resumes the chosen panel and stops
 * the rest.
 */
package app.x8d.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.midaro.ui.MapVideoController;
import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.PhotoController;
import app.state.CheckItemType;
import app.ui.panel.BasePanel;
import app.ui.panel.GimbalActionListener;
import app.ui.panel.FcModel;
import app.ui.panel.SettingsController;
import app.ui.panel.StepCallback;
import app.ui.panel.ToggleablePanel;
import app.ui.panel.ZoomCallback;

public class FcSettingItemsPanel extends ToggleablePanel implements View.OnClickListener {

    /**
     * Starts on the flight-controller tab; refreshSelection reads this to decide which button and
     * panel are active.
     */
    private CheckItemType currentItem = CheckItemType.FC_ITEM;

    private FcItemController fcPanel;
    private RemoteControlPage rcPanel;
    private GimbalItemPanel gimbalPanel;
    private LowPowerBatteryHolder batteryPanel;
    private ChannelPanel channelPanel;
    private GeneralItemHolder generalPanel;

    /**
     * Filled only by bindPanels, in the order fc, rc, gimbal, channel, battery, general.
     * setPanelsActive indexes it with the same positions as its flag list, so it must be filled
     * before any selection change.
     */
    private BasePanel[] panels = new BasePanel[6];

    private View root;
    private ImageView fcButton;
    private ImageView rcButton;
    private ImageView gimbalButton;
    private ImageView batteryButton;
    private View channelButton;
    private ImageView generalButton;

    /**
     * Maps the current item to one true flag at the position shared by setItemSelection and
     * setPanelsActive. For example, BATTERY_ITEM sets index 4, which selects batteryButton and
     * resumes panels[4], the battery panel, while the other five are stopped. A value outside
     * these six cases changes nothing.
     */
    private void refreshSelection() {
        switch (currentItem) {
            case FC_ITEM:
                setItemSelection(true, false, false, false, false, false);
                setPanelsActive(true, false, false, false, false, false);
                break;
            case RC_ITEM:
                setItemSelection(false, true, false, false, false, false);
                setPanelsActive(false, true, false, false, false, false);
                break;
            case GIMBAL_ITEM:
                setItemSelection(false, false, true, false, false, false);
                setPanelsActive(false, false, true, false, false, false);
                break;
            case CHANNEL_ITEM:
                setItemSelection(false, false, false, true, false, false);
                setPanelsActive(false, false, false, true, false, false);
                break;
            case BATTERY_ITEM:
                setItemSelection(false, false, false, false, true, false);
                setPanelsActive(false, false, false, false, true, false);
                break;
            case GENERAL_ITEM:
                setItemSelection(false, false, false, false, false, true);
                setPanelsActive(false, false, false, false, false, true);
                break;

        }
    }

    public FcSettingItemsPanel(View contentView) {
        super(contentView);
    }

    @Override
    public void initViews() {
        // Every button routes to onClick, which tells them apart by view id.
        fcButton.setOnClickListener(this);
        rcButton.setOnClickListener(this);
        gimbalButton.setOnClickListener(this);
        channelButton.setOnClickListener(this);
        batteryButton.setOnClickListener(this);
        generalButton.setOnClickListener(this);

    }

    @Override
    public void onStop() {
        // Only the flight-controller and channel panels are stopped here; the other panels are
        // switched by setPanelsActive.
        super.onStop();
        if (fcPanel != null)
            fcPanel.onStop();

        if (channelPanel != null)
            channelPanel.onStop();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        if (fcPanel != null)
            fcPanel.onRelayChanged(connected);

        if (rcPanel != null)
            rcPanel.onRelayChanged(connected);

        if (batteryPanel != null)
            batteryPanel.onRelayChanged(connected);

        if (gimbalPanel != null)
            gimbalPanel.onRelayChanged(connected);

        if (channelPanel != null)
            channelPanel.onRelayChanged(connected);

        if (generalPanel != null)
            generalPanel.onRelayChanged(connected);
    }

    /**
     * Each sub-panel is built on the same inflated root, so they all look up their own views in
     * that one layout.
     */
    public void createPanels(View mainView) {
        fcPanel = new FcItemController(mainView);
        rcPanel = new RemoteControlPage(mainView);
        gimbalPanel = new GimbalItemPanel(mainView);
        channelPanel = new ChannelPanel(mainView);
        batteryPanel = new LowPowerBatteryHolder(mainView);
        generalPanel = new GeneralItemHolder(mainView);
    }

    public void setBatteryInfo(AutoFcBattery ack) {
        if (batteryPanel != null)
            batteryPanel.updateBatteryInfo(ack);
    }

    public void setFcInfo(AutoFcHeart ack) {
        if (fcPanel != null) {
            // Passes the heartbeat ack to the flight-controller panel's onRelayChanged overload
            // that takes an AutoFcHeart rather than a connection flag.
            fcPanel.onRelayChanged(ack);
        }
    }

    public void setRcAlive(boolean state) {
        if (rcPanel != null)
            rcPanel.onRelayChanged(state);
    }

    public void setRcSignal(int left, int right) {
        // Calls rcPanel directly, so createPanels must have run first.
        rcPanel.applyKeyText(left, right);
    }

    /**
     * Expects at least six flags in the fixed order fc, rc, gimbal, channel, battery, general;
     * fewer throws ArrayIndexOutOfBoundsException. Index 3 is the channel button and index 4 the
     * battery button, matching the panels array.
     */
    public void setItemSelection(boolean... selection) {
        fcButton.setSelected(selection[0]);
        rcButton.setSelected(selection[1]);
        gimbalButton.setSelected(selection[2]);
        channelButton.setSelected(selection[3]);
        batteryButton.setSelected(selection[4]);
        generalButton.setSelected(selection[5]);
    }

    public void bindPanels(MapVideoController controller,
                           ControlSender fc,
                           CommandSender commandSender,
                           PhotoController photoController,
                           CameraSender presenter,
                           StepCallback callback,
                           ZoomCallback keyListener,
                           SettingsController settingsController,
                           GimbalActionListener listener,
                           FcModel model) {
        // One CommandSender instance is shared by all six sub-panels; the camera sender goes only
        // to the gimbal and general panels.
        fcPanel.setCommander(commandSender);
        rcPanel.setPresenter(commandSender);
        gimbalPanel.setGimbalController(commandSender);
        gimbalPanel.setGimbalPresenter(presenter);
        batteryPanel.setPresenter(commandSender);
        channelPanel.setController(commandSender);
        generalPanel.setDroneMode(commandSender);
        generalPanel.setCloudModel(presenter);
        fcPanel.setReturnController(fc);
        fcPanel.setLocationHelper(controller);
        fcPanel.setActions(callback);
        fcPanel.setModel(model);
        rcPanel.setKeyListener(keyListener);
        generalPanel.setController(settingsController);
        gimbalPanel.setListener(listener);

        // The slot order here must match the flag order used by refreshSelection and
        // setItemSelection.
        panels[0] = fcPanel;
        panels[1] = rcPanel;
        panels[2] = gimbalPanel;
        panels[3] = channelPanel;
        panels[4] = batteryPanel;
        panels[5] = generalPanel;
    }

    public void setPanelsActive(boolean... active) {
        // Each panel gets exactly one call: onResume when its flag is true, onStop otherwise.
        // Switching tabs therefore also stops the previously shown panel. Needs one flag per panel
        // and a fully filled array.
        for (int i = 0; i < panels.length; i++) {
            if (active[i]) {
                panels[i].onResume();
            } else {
                panels[i].onStop();
            }
        }
    }

    public CheckItemType getCurrentItem() {
        return currentItem;
    }

    /**
     * Programmatic counterpart of a tab click: updates the state, then refreshes buttons and
     * panels together.
     */
    public void selectItem(CheckItemType type) {
        this.currentItem = type;
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Ids that match no tab button leave the selection unchanged.
        int id = v.getId();
        if (id == R.id.img_fc) {
            currentItem = CheckItemType.FC_ITEM;
            refreshSelection();
        } else if (id == R.id.img_rc) {
            currentItem = CheckItemType.RC_ITEM;
            refreshSelection();
        } else if (id == R.id.img_gimbal) {
            currentItem = CheckItemType.GIMBAL_ITEM;
            refreshSelection();
        } else if (id == R.id.img_channel) {
            currentItem = CheckItemType.CHANNEL_ITEM;
            refreshSelection();
        } else if (id == R.id.img_battery) {
            currentItem = CheckItemType.BATTERY_ITEM;
            refreshSelection();
        } else if (id == R.id.img_general) {
            currentItem = CheckItemType.GENERAL_ITEM;
            refreshSelection();
        }

    }

    @Override
    public void bindView(View contentView) {
        // With attachToRoot true, inflate returns the container passed in rather than the layout's
        // own root, so root is that container and the button lookups search all of it.
        root = LayoutInflater.from(contentView.getContext()).inflate(R.layout.x8d_main_fc_setting_items, (ViewGroup) contentView, true);
        fcButton = (ImageView) root.findViewById(R.id.img_fc);
        rcButton = (ImageView) root.findViewById(R.id.img_rc);
        gimbalButton = (ImageView) root.findViewById(R.id.img_gimbal);
        batteryButton = (ImageView) root.findViewById(R.id.img_battery);
        channelButton = root.findViewById(R.id.img_channel);
        generalButton = (ImageView) root.findViewById(R.id.img_general);

        createPanels(root);
    }
}
