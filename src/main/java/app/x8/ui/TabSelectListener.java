/*
 * Button listener for the module confirmation dialog. Cancel re-selects the holder's recorded tab,
 * and confirm sends index as the AP mode byte with a TabSelectResultCallback that completes the
 * change.
 */
package app.x8.ui;

import com.briritor.app.x8p.widget.CustomDoubleDialog;

class TabSelectListener implements CustomDoubleDialog.ButtonClickListener {
    final RcItemHolder holder;
    final int index;

    TabSelectListener(RcItemHolder holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onLeftClick() {
        holder.tabItem.setSelect(holder.selectedIndex);
    }

    @Override
    public void onRightClick() {
        holder.rcService.setApMode((byte) index, new TabSelectResultCallback(this));
    }
}
