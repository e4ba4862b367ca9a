/*
 * Delivers X8ErrorCodeInfo lists, plus four boolean callbacks: enable, disable, settings state and
 * hanger selection.
 */
package app.listener2;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

public interface ErrorInfoListener {
    void onEnable(boolean f);

    void onErrorInfos(List<X8ErrorCodeInfo> r);

    void onSettingsState(boolean enabled);

    void onDisable(boolean s);

    void onHangerSelected(boolean selected);
}
