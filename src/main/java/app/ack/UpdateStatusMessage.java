package app.ack;

import com.briritor.x8sdk.entity.UpdateCurrentProgressEntity;

import java.util.ArrayList;
import java.util.List;

import ack.BodyAck;

/**
 * Update status a device reports while it takes a firmware. Body: result code, update stage (0x10
 * file received, 0x20 done), device count, then per device module, type, progress (0-100), status
 * and result.
 */
public class UpdateStatusMessage extends BodyAck {

    private int at(int i) {
        byte[] body = getBody();
        return i < body.length ? body[i] & 0xFF : 0;
    }

    public int getResultCode() {
        return at(0);
    }

    public int getUpdateStage() {
        return at(1);
    }

    public int getDeviceCount() {
        return at(2);
    }

    public List<UpdateCurrentProgressEntity> getProgressList() {
        List<UpdateCurrentProgressEntity> list = new ArrayList<>();
        for (int n = 0; n < getDeviceCount() && 3 + n * 5 + 4 < getBody().length; n++) {
            int i = 3 + n * 5;
            UpdateCurrentProgressEntity entity = new UpdateCurrentProgressEntity();
            entity.setDevModule((byte) at(i));
            entity.setDevType((byte) at(i + 1));
            entity.setProgress(at(i + 2));
            entity.setStatus(at(i + 3));
            entity.setResult(at(i + 4));
            list.add(entity);
        }
        return list;
    }
}
