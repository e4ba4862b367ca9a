/*
 * Wraps construction of a GuideBuilder for the given activity in one static call.
 */
package app.guide2;

import android.app.Activity;

import com.briritor.common.widget.guide.core.GuideBuilder;

public class GuideFactory {
    public static GuideBuilder createGuide(Activity activity) {
        return new GuideBuilder(activity);
    }
}
