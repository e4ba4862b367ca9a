/*
 * Checks InterestDragHelper: touching the interest icon adds a drag copy to the container. Lifting
 * the finger reports the drop point through the listener in container coordinates and removes the
 * copy. Events are sent straight to the icon, so no real layout pass is needed beyond the manual
 * layout call.
 */
package app.ai.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterestDragHelperTest {

    @Test
    public void draggedInterestPointIsReportedInContainerCoordinatesAndItsCopyRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        ImageView icon = new ImageView(activity);
        container.addView(icon);
        // The icon is placed by hand at left 100 and top 40, which are the offsets the reported
        // point builds on.
        icon.layout(100, 40, 140, 80);
        InterestDragHelper helper = new InterestDragHelper(container, icon, new TextView(activity));
        int[] picked = new int[2];
        // The listener writes the reported x and y into picked, which the assertions read
        // afterwards.
        helper.setListener((x, y) -> {
            picked[0] = x;
            picked[1] = y;
        });

        // The down event is at (5, 5) in icon coordinates; the container then holds the icon and
        // its drag copy.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(2, container.getChildCount());
        // The move goes to (30, -20) relative to the icon, above its top edge.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, -20, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, -20, 0));

        // Traced: 100 + 30 = 130 for x and 40 + (-20) = 20 for y, the icon offset plus the touch
        // position.
        assertEquals(130, picked[0]);
        assertEquals(20, picked[1]);
        // On lifting, the drag copy is gone and only the original icon remains.
        assertEquals(1, container.getChildCount());
    }
}
