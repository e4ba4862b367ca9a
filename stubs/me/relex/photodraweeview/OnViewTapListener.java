// Stand-in for me.relex:photodraweeview (not served by any reachable registry): the tap callback.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    /** x and y are the tap's place in the view, in pixels. */
    void onViewTap(View view, float x, float y);
}
