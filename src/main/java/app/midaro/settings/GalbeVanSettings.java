/*
 * An eager singleton over SPStoreManager that gives named getters and setters to fixed preference
 * keys. Tip and confirm flags go straight to the store on every call and read true when their key
 * was never written. The line-running and height-limit flags are instead read once into fields and
 * served from memory. The gravitation values are ints that read 0 until saved.
 */
package app.midaro.settings;

import com.briritor.kernel.store.shared.SPStoreManager;

/**
 * The x8d AI-fly settings kept between runs: whether each mode's confirm page or tip shows again
 * (a confirm page's "don't show again" box stores the inverse of its check), the gravitation
 * advanced values, and the line and height-limit flags the flight screen reads. Every flag starts
 * true, so a confirm page shows until the user turns it off.
 */
public class GalbeVanSettings {

    /**
     * The keys from here through KEY_LINE_HISTORY are read only through get(), so an absent key
     * means the page or tip still shows.
     */
    private static final String KEY_SCREW = "x8d_ai_show_screw_tip";
    private static final String KEY_SAR = "x8d_ai_show_sar_tip";
    private static final String KEY_POINT = "x8d_ai_show_point_tip";
    private static final String KEY_FIXED_WING = "x8d_ai_show_fixedwing_tip";
    private static final String KEY_GRAVITATION = "x8d_ai_show_gravitation_tip";
    private static final String KEY_HEADING_LOCK = "x8d_ai_show_heading_lock_tip";
    private static final String KEY_FOLLOW = "x8d_ai_show_follow_tip";
    private static final String KEY_SURROUND = "x8d_ai_show_surround_tip";
    private static final String KEY_AERIAL = "x8d_ai_show_aerial_photo_confirm";
    private static final String KEY_TRIPOD = "x8d_ai_show_tripod_confirm";
    private static final String KEY_AUTO_PHOTO = "x8d_ai_show_auto_photo_confirm";
    private static final String KEY_VERTICAL_AUTO_PHOTO = "x8d_ai_show_vertical_auto_photo_confirm";
    private static final String KEY_CURVE_LINE = "x8d_ai_show_curve_line_tip";
    private static final String KEY_STRAIGHT_LINE = "x8d_ai_show_straight_line_tip";
    private static final String KEY_FLY_POINT = "x8d_ai_show_fly_point_tip";
    private static final String KEY_LINE_HISTORY = "x8d_ai_show_line_history_tip";
    /**
     * These three int keys use getInt with a default of 0 and are written with saveInt; they are
     * never read through the boolean helpers.
     */
    private static final String KEY_GRAVITATION_HEIGHT = "x8d_ai_gravitation_height_progress";
    private static final String KEY_GRAVITATION_LEVEL = "x8d_ai_gravitation_level_progress";
    private static final String KEY_GRAVITATION_ROTATE = "x8d_ai_gravitation_rotate_index";
    /**
     * These two keys are read only in init, with a default of false, not the true that get() gives
     * the tip keys.
     */
    private static final String KEY_LINE_RUNNING = "x8d_ai_line_running";
    private static final String KEY_HEIGHT_LIMITED = "x8d_fc_height_limited";

    /**
     * The instance is built when the class loads, and the private constructor keeps it the only
     * one.
     */
    private static final GalbeVanSettings INSTANCE = new GalbeVanSettings();

    public static GalbeVanSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Set by init. Once true, isLineRunning and isHeightLimited keep returning the cached values,
     * even if the stored keys change, until init runs again.
     */
    private boolean loaded;
    private boolean lineRunning;
    private boolean heightLimited;

    private GalbeVanSettings() {
    }

    /**
     * Reads the flags the flight screen checks on start.
     */
    public void init() {
        // Calling init again re-reads both keys, so the screen can refresh the cache after the
        // store has changed.
        SPStoreManager sp = SPStoreManager.getInstance();
        lineRunning = sp.getBoolean(KEY_LINE_RUNNING, false);
        heightLimited = sp.getBoolean(KEY_HEIGHT_LIMITED, false);
        loaded = true;
    }

    /**
     * Lets either cached getter work even if the screen never called init: the first such call
     * loads both flags.
     */
    private void ensureLoaded() {
        if (!loaded) {
            init();
        }
    }

    /**
     * With a default of true, a fresh install reads every tip key as enabled.
     */
    private boolean get(String key) {
        return SPStoreManager.getInstance().getBoolean(key, true);
    }

    /**
     * Writes at once, so the next get() of the same key returns the new value; the two cached
     * flags are not touched.
     */
    private void put(String key, boolean value) {
        SPStoreManager.getInstance().saveBoolean(key, value);
    }

    public boolean isLineRunning() {
        ensureLoaded();
        return lineRunning;
    }

    public boolean isHeightLimited() {
        ensureLoaded();
        return heightLimited;
    }

    public boolean isScrewConfirmEnabled() {
        return get(KEY_SCREW);
    }

    public void setShowScrewTip(boolean show) {
        put(KEY_SCREW, show);
    }

    public boolean isSarConfirmEnabled() {
        return get(KEY_SAR);
    }

    public void setShowSarTip(boolean show) {
        put(KEY_SAR, show);
    }

    public boolean isPointToPointConfirmEnabled() {
        return get(KEY_POINT);
    }

    /**
     * Writes the point-to-point key that isPointToPointConfirmEnabled reads.
     */
    public void setShowTip(boolean show) {
        put(KEY_POINT, show);
    }

    public boolean isFixedWingConfirmEnabled() {
        return get(KEY_FIXED_WING);
    }

    public void setFixedWingTipEnabled(boolean show) {
        put(KEY_FIXED_WING, show);
    }

    /**
     * Writes the key that isGravitationConfirmEnabled reads at the end of the class.
     */
    public void setGravitationTipEnabled(boolean show) {
        put(KEY_GRAVITATION, show);
    }

    public boolean isHeadingLockTipEnabled() {
        return get(KEY_HEADING_LOCK);
    }

    public void setHeadingLockTipEnabled(boolean show) {
        put(KEY_HEADING_LOCK, show);
    }

    public boolean isFollowConfirmEnabled() {
        return get(KEY_FOLLOW);
    }

    /**
     * Writes KEY_FOLLOW, the same key isFollowConfirmEnabled reads.
     */
    public void setFollow3TipEnabled(boolean show) {
        put(KEY_FOLLOW, show);
    }

    public boolean isSurroundConfirmEnabled() {
        return get(KEY_SURROUND);
    }

    /**
     * Writes the key isSurroundConfirmEnabled reads. Storing false stops the surround confirm page
     * from showing.
     */
    public void setSurroundFlag(boolean show) {
        put(KEY_SURROUND, show);
    }

    public boolean isAerialPhotographConfirmEnabled() {
        return get(KEY_AERIAL);
    }

    public void setShowAerialPhotoConfirm(boolean show) {
        put(KEY_AERIAL, show);
    }

    public boolean isTripodConfirmEnabled() {
        return get(KEY_TRIPOD);
    }

    public void setShowTripodConfirm(boolean show) {
        put(KEY_TRIPOD, show);
    }

    public boolean isShowAutoPhotoConfirm() {
        return get(KEY_AUTO_PHOTO);
    }

    public void setShowAutoPhotoConfirm(boolean show) {
        put(KEY_AUTO_PHOTO, show);
    }

    public boolean isShowVerticalAutoPhotoConfirm() {
        return get(KEY_VERTICAL_AUTO_PHOTO);
    }

    public void setShowVerticalAutoPhotoConfirm(boolean show) {
        put(KEY_VERTICAL_AUTO_PHOTO, show);
    }

    public boolean isShowCurveLineTip() {
        return get(KEY_CURVE_LINE);
    }

    public void setShowCurveLineTip(boolean show) {
        put(KEY_CURVE_LINE, show);
    }

    public boolean isShowStraightLineTip() {
        return get(KEY_STRAIGHT_LINE);
    }

    public void setShowStraightLineTip(boolean show) {
        put(KEY_STRAIGHT_LINE, show);
    }

    public boolean isShowFlyPointTip() {
        return get(KEY_FLY_POINT);
    }

    public void setShowFlyPointTip(boolean show) {
        put(KEY_FLY_POINT, show);
    }

    public boolean isShowLineHistoryTip() {
        return get(KEY_LINE_HISTORY);
    }

    public void setShowLineHistoryTip(boolean show) {
        put(KEY_LINE_HISTORY, show);
    }

    /**
     * The value is stored and returned as given, with no range check, so the slider that saves it
     * owns its bounds.
     */
    public int getGravitationHeightProgress() {
        return SPStoreManager.getInstance().getInt(KEY_GRAVITATION_HEIGHT, 0);
    }

    public void setGravitationHeightProgress(int progress) {
        SPStoreManager.getInstance().saveInt(KEY_GRAVITATION_HEIGHT, progress);
    }

    public int getGravitationLevelProgress() {
        return SPStoreManager.getInstance().getInt(KEY_GRAVITATION_LEVEL, 0);
    }

    public void setGravitationLevelProgress(int progress) {
        SPStoreManager.getInstance().saveInt(KEY_GRAVITATION_LEVEL, progress);
    }

    /**
     * The index is kept as given and is 0 before anything is saved, so the first entry of the
     * caller's rotation list is the default.
     */
    public int getGravitationRotateIndex() {
        return SPStoreManager.getInstance().getInt(KEY_GRAVITATION_ROTATE, 0);
    }

    public void setGravitationRotateIndex(int index) {
        SPStoreManager.getInstance().saveInt(KEY_GRAVITATION_ROTATE, index);
    }

    public boolean isGravitationConfirmEnabled() {
        return get(KEY_GRAVITATION);
    }
}
