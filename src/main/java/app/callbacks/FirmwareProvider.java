package app.callbacks;

import d7.AiMode;

/**
 * Supplies the current AiMode value.
 */
public interface FirmwareProvider {
    AiMode getFirmware();
}
