/*
 * Enumerates AI mission kinds: ALL_ITEMS covers all of them, and the others name single tasks such
 * as take-off, landing, return and follow.
 */
package app.state;

/**
 * ai任务
 */
public enum AiMissionType {
    /**
     * 全部
     */
    ALL_ITEMS,
    /**
     * 起飞
     */
    AI_TAKE_OFF,
    /**
     * 降落
     */
    AI_LANDING,
    /**
     * 返航
     */
    AI_RETURN,
    /**
     * 跟随
     */
    AI_FOLLOW_CONFIRM,
    AI_POINT2POINT_CONFIRM,
    AI_SURROUNDPOINT_CONFIRM,
    AI_LINE_CONFIRM,
    AI_AUTO_PHOTO_CONFIRM,

    AI_TTIPOD,


    /**
     * 航拍
     */
    AI_AERIALPHOTOGRAPH,


    /**
     * 定翼
     */
    AI_FIXEDWING,

    /**
     * 锁头
     */
    AI_HEADINGLOCK,




    /**
     * 盘旋航线
     */

    AI_SCREW,


    /**
     * sar
     */

    AI_SAR,


    /**
     * The last constant; inserting one earlier shifts the ordinal of every later constant.
     */
    AI_FLY_GRAVITATION

}
