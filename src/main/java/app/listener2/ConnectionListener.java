/*
 * A single callback through which a ConectState value reaches the implementer.
 */
package app.listener2;

import com.briritor.x8sdk.entity.ConectState;

/**
 * @Description: 飞行器连接监听
 */
public interface ConnectionListener {
    void onConnectionState(ConectState state);
}
