/*
 * Guide step callback: onStepStart is optional and empty by default, while onStepFinish must be
 * implemented.
 */
package app.ui.listener;

import com.briritor.common.widget.guide.core.GuideStep;

//Guide 引导监听接口
public interface GuideStepListener {

    default void onStepStart(GuideStep step) {
    }

    void onStepFinish(GuideStep step);
}
