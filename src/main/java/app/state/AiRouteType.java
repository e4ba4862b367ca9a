/*
 * Planned route kinds: idle, point to point, line and surround.
 */
package app.state;

/**
 * ai规划航线
 */
public enum AiRouteType {
    AI_IDEL,
    AI_POINT_TO_POINT,
    AI_LINE,


    AI_SURROUND,

}
