package app.callbacks;

import app.state.AiRouteType;

/**
 * Supplies the current AI route type.
 */
public interface FirmwareProvider {
    AiRouteType getFirmware();
}
