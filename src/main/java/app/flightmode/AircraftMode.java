package app.flightmode;

/**
 * The drone's vehicle-control modes. The ordinal is the mode number the drone uses (sent with
 * ControlSender.sendVcMode): 2 take-off, 3 landing, 4 fly to a point, 5 orbit an interest point,
 * 6 waypoint mission, 7/8/9 return home (ordinary, on link loss, on low battery), 10 selfie.
 */
public enum AircraftMode {
    VCM_IDLE,
    VCM_MANUAL,
    VCM_TAKE_OFF,
    VCM_LANDING,
    VCM_FLY_TO,
    VCM_INTEREST_POINT,
    VCM_MISSION,
    VCM_RTH,
    VCM_DISCONNECT_RTH,
    VCM_LOW_POWER_RTH,
    VCM_SELFIE
}
