/*
 * Handles the AP-mode confirmation dialog: cancelling puts the tab back on tabSelected, and
 * confirming sends setApMode with the stored index and a SelectResultCallback.
 */
package app.x8d.panel;

import com.briritor.app.x8d.widget.DoubleButtonDialog;

/** apDialog 左右按钮回调。 */
class SelectConfirmListener implements DoubleButtonDialog.ButtonClickListener {
    final RemoteControlPage page;
    final int index;
    SelectConfirmListener(RemoteControlPage page, int index) { this.page=page; this.index=index; }
    @Override public void onLeftClick() { page.tabItem.setSelect(page.tabSelected); }
    @Override public void onRightClick() { page.presenter.setApMode((byte) index, new SelectResultCallback(this)); }
}
