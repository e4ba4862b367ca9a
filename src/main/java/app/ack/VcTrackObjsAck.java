/*
 * Decodes the recognised objects: a count byte, then ten fixed slots of box and class, turned into
 * rectangles in the 0-1 range.
 */
package app.ack;

import protocol.frame.ExtraData;

import com.briritor.x8sdk.entity.VcTrackRect;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别对象包含的所有识别目标的坐标及类别
 **/
public class VcTrackObjsAck extends BaseMessage {
    private int count;
    private final List<VcTrackRect> rects = new ArrayList<VcTrackRect>();

    public int getCount() {
        return count;
    }

    public List<VcTrackRect> getRects() {
        return rects;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        count = extraData.getPayload().readByte() & 0xff;
        // Clearing first keeps only this message's rectangles in the list.
        rects.clear();
        // Always reads ten slots of nine bytes each: x, y, w and h shorts and a class byte. The
        // count does not stop the loop, so the list always holds ten entries.
        for (int i = 0; i < 10; i++) {
            int x = extraData.getPayload().readShort() & 0xffff;
            int y = extraData.getPayload().readShort() & 0xffff;
            int w = extraData.getPayload().readShort() & 0xffff;
            int h = extraData.getPayload().readShort() & 0xffff;
            int classifier = extraData.getPayload().readByte() & 0xff;
            VcTrackRect rect = new VcTrackRect();
            // Coordinates are divided by 65535: x 32768 gives a left of about 0.5. Right is left
            // plus w/65535, so a box can extend past 1.
            rect.rectF.left = x / 65535f;
            rect.rectF.top = y / 65535f;
            rect.rectF.right = rect.rectF.left + w / 65535f;
            rect.rectF.bottom = rect.rectF.top + h / 65535f;
            rect.classifier = classifier;

            rects.add(rect);
        }
    }

    @Override
    public String toString() {
        return "AutoVcTrackingObjs{" +
                "count=" + count +
                ", mVcRectFs=" + rects +
                '}';
    }

    public int getObjCount() {
        return count;
    }

    public List<VcTrackRect> getTrackRects() {
        return rects;
    }

    public List<VcTrackRect> getObjects() {
        return rects;
    }
}
