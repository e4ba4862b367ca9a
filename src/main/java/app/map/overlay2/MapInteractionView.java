package app.map.overlay2;

import android.content.Context;

import app.ui.panel.MapStructure;
import app.ui.panel.SnapshotListener;

/**
 * 支持交互的地图View
 */
public abstract class MapInteractionView extends BaseMapView {
    /**
     * Only one listener is kept: setting a new one replaces the old, and null clears it.
     */
    protected OnMapChangedListener listener;
    /**
     * This defaults to true. The class only stores the flag, and subclasses decide what it gates.
     */
    protected boolean interactive = true;

    protected MapInteractionView(Context context) {
        super(context);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public abstract void addMapListener(SnapshotListener snapshotListener);


    public interface OnMapChangedListener {
        void onMapChanged();
    }

    public abstract void showOverlay(MapStructure structure, boolean show);

    public void setOnMapChangedListener(OnMapChangedListener listener) {
        this.listener = listener;
    }

    // ========== 地图控制 ==========
    public abstract void setMapType(int type);

    public abstract void clearOverlays();
}
