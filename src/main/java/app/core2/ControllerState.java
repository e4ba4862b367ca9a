/*
 * Holds the latest AckNoFlyNormal reply for the controller, through a plain getter and setter with
 * no other logic.
 */
package app.core2;

import app.ack.AckNoFlyNormal;

public class ControllerState extends StateBase {
    AckNoFlyNormal controllerInfo;

    public AckNoFlyNormal getControllerInfo() {
        return this.controllerInfo;
    }

    public void setControllerInfo(AckNoFlyNormal controllerInfo) {
        this.controllerInfo = controllerInfo;
    }
}
