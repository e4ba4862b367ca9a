package app.pager;

import android.view.ViewGroup;

/**
 * Builds the page view for a position; a PagerAdapter hands its instantiateItem to it.
 */
public interface PagerItemProvider {
    Object instantiateItem(ViewGroup container, int position);
}
