package app.x8d.panel;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.app.x8d.widget.X8ValueSeakBarView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8d battery page against the drone stand-in: it shows the low-power levels and actions the
 * flight controller holds, and a changed action goes back with the levels.
 */
@RunWith(RobolectricTestRunner.class)
public class LowPowerBatteryHolderTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readsTheLowPowerSettingsAndWritesAChangedAction() throws Exception {
        // Warning 30 %, serious 15 %, actions 1 and 2.
        standIn.preset(FC, 4, 67, new byte[]{30, 15, 1, 2});
        View root = LayoutInflater.from(activity).inflate(R.layout.x8d_main_fc_setting_items, null);
        activity.setContentView(root);
        LowPowerBatteryHolder holder = new LowPowerBatteryHolder(root);
        holder.setPresenter(CommandSender.getInstance());
        holder.onResume();
        holder.onRelayChanged(true);
        X8ValueSeakBarView warning = activity.findViewById(R.id.vsb_low_power_warning);
        X8ValueSeakBarView serious = activity.findViewById(R.id.vsb_low_power_serious_warning);
        X8TabHost action = activity.findViewById(R.id.th_low_power_operation);
        // The reply may be handled off the main thread: the tabs are set after the bars.
        await(() -> warning.getCurrentValue() == 30f && serious.getCurrentValue() == 15f
                && action.getSelectIndex() == 1, 4000);

        action.setSelectIndex(0, true);
        await(() -> standIn.storedValue(FC, 4, 66) != null, 4000);
        assertArrayEquals(new byte[]{30, 15, 0, 2}, standIn.storedValue(FC, 4, 66));
    }
}
