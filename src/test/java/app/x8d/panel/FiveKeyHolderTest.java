/*
 * Checks FiveKeyHolder's function list for key 11, whose current function is 1. After a forced
 * layout, clicking the row of the current function reports nothing, while clicking another row
 * stores the new function under rc_key_c4 and reports the key and that function through the
 * SizeCallback. The layout is needed so the list has bound the view holders that the clicks reach.
 */
package app.x8d.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.DroneHub;
import app.ui.panel.SizeCallback;

@RunWith(RobolectricTestRunner.class)
public class FiveKeyHolderTest {

    @Test
    public void aNewFunctionForC4IsStoredThenReportedAndTheCurrentOneIsNotResent() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        FiveKeyHolder page = new FiveKeyHolder(root);
        // -1 marks "no report yet"; any callback overwrites both slots.
        int[] reported = {-1, -1};
        page.setListener(new SizeCallback() {
            @Override
            public void onSizeChanged(int key, int function) {
                reported[0] = key;
                reported[1] = function;
            }

            @Override
            public void onStart() {
            }
        });
        DroneHub.getInstance().getAircraft().touch();
        // Key 11 is set with current function 1 before onResume fills the list.
        page.setKey(11, 1);
        page.onResume();
        RecyclerView list = root.findViewById(R.id.recycle_five_key);
        // Without measure and layout, findViewHolderForAdapterPosition finds no bound holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 900, 900);

        // Row 1 is the current function, so clicking it must leave the report untouched.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item).performClick();
        assertArrayEquals(new int[]{-1, -1}, reported);

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_item).performClick();
        // The default 1 would also be the old value; 3 proves the click wrote the store.
        assertEquals(3, SPStoreManager.getInstance().getInt("rc_key_c4", 1));
        assertArrayEquals(new int[]{11, 3}, reported);
    }
}
