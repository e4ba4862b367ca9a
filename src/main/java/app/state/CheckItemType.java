/*
 * Check item categories: FC, RC, gimbal, channel, battery, general and drone state.
 */
package app.state;

public enum CheckItemType {
    FC_ITEM,
    RC_ITEM,
    GIMBAL_ITEM,
    CHANNEL_ITEM,
    BATTERY_ITEM,
    GENERAL_ITEM,

    DRONE_STATE;

}
