/*
 * The kinds of link that DeviceLinkManager.openLink can be asked to open.
 */
package app.connect;

public enum ConnectType {
    Tcp,
    Aoa,
    Host
}
