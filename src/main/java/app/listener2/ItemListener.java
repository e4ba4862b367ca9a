/*
 * Three callbacks, one each for VcTrackObjsAck, VcTrackingInfo and AckVcSetRectF.
 */
package app.listener2;

import app.ack.AckVcSetRectF;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;

public interface ItemListener {
    void onTrackObjects(VcTrackObjsAck objsAck);

    void onTrackingInfo(VcTrackingInfo info);

    void onLandingTarget(AckVcSetRectF target);
}
