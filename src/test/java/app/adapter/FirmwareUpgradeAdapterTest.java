/*
 * Checks FirmwareUpgradeAdapter's row binding: it creates and binds one row by hand for the second
 * of two ItemLabel entries. The name must show as given, a null version must read as the x8_na
 * string, and an enabled item must be drawn in the settings blue colour.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import x8.display.ItemLabel;

/** The firmware list shows each module with its version; modules to update are blue. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeAdapterTest {

    @Test
    public void enabledRowIsBlueAndMissingVersionReadsNa() {
        Context context = RuntimeEnvironment.getApplication();
        // A null version is what should bring up the x8_na text.
        ItemLabel gimbal = new ItemLabel(context, "Gimbal", null);
        // Only the gimbal is enabled, marking it as the module to update.
        gimbal.setEnabled(true);
        FirmwareUpgradeAdapter adapter = new FirmwareUpgradeAdapter();
        adapter.setVersions(Arrays.asList(new ItemLabel(context, "Camera", null), gimbal));

        FrameLayout parent = new FrameLayout(context);
        // The view type is requested for position 1, the same position bound next, so the row
        // matches the gimbal entry.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);

        TextView name = row.itemView.findViewById(R.id.tv_version_name);
        TextView code = row.itemView.findViewById(R.id.tv_version_code);
        assertEquals("Gimbal", name.getText().toString());
        assertEquals(context.getString(R.string.x8_na), code.getText().toString());
        // getColor is compared with the TextView's current colour, so the check holds only if
        // binding set this exact colour.
        assertEquals(context.getResources().getColor(R.color.x8_fc_all_setting_blue), name.getCurrentTextColor());
    }
}
