package app.usb.host;

/**
 * send sends AR8020 and FwUploadData directly. WriteThread passes enabled JaldeNo4 to
 * streamManager.
 */
public enum  MessageType {
    JaldeNo4, JsonData, FwUploadData, MediaDownData, AR8020
}
