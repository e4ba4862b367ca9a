package app.x8d.panel;

import com.briritor.app.x8d.widget.DoubleButtonDialog;

/** apDialog 左右按钮回调。 */
class SelectConfirmListener implements DoubleButtonDialog.ButtonClickListener {
    final RemoteControlPage p;
    final int index;
    SelectConfirmListener(RemoteControlPage p, int index) { this.p=p; this.index=index; }
    /**
     * Cancel returns the tab to the last confirmed selection.
     */
    @Override public void onLeftClick() { p.tabItem.setSelect(p.tabSelected); }
    @Override public void onRightClick() { p.presenter.setApMode((byte) index, new SelectResultCallback(this)); }
}
