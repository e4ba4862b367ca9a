/*
 * Delivers a list of ErrCodeEntity values and, separately, an integer progress value.
 */
package app.listener2;

import com.briritor.x8sdk.entity.ErrCodeEntity;

import java.util.List;

public interface ErrorCodeListener {
    void onErrorCodes(List<ErrCodeEntity> s);
    void onProgress(int i);
}
