package app.listener2;

import app.ack.AckVcSetRectF;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;

/**
 * VcTrackObjsAck, VcTrackingInfo and AckVcSetRectF each arrive through their own callback.
 */
public interface ItemListener {
    void onItemK(VcTrackObjsAck objsAck);

    void onItemH(VcTrackingInfo t);

    void onItemN(AckVcSetRectF f);
}
