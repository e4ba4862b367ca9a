/*
 * Keeps the AI flight pages' "show this tip" flags and the gravitation slider settings in the
 * shared-preferences store, behind one instance shared by all callers. Tip flags go through a
 * per-key cache: get reads storage only on a key's first use since the last init, passing true as
 * the fallback, and set writes both the cache and storage so the two agree. The gravitation
 * integers skip the cache and go to storage on each call, with 0 as the fallback. Calling init
 * empties the cache, so values stored since then are read again.
 */
package app.settings;

import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stored choices of the x8p AI flight pages: whether each mode's confirm page (its tip) is shown
 * again, and the last gravitation settings. Every tip flag is true until the user ticks "don't
 * show again" on that page.
 */
public class SettingsManager {
    /**
     * Built when the class loads, so getInstance never returns null and every caller sees the same
     * cache.
     */
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    /** The tip flags read so far; storage is read once per flag after init. */
    private final Map<String, Boolean> flags = new HashMap<>();

    /** The flight screen starts: the flags are read from storage again on their next use. */
    public void init() {
        // Only drops cached entries; nothing is reloaded here, because get reads each flag from
        // storage lazily on its next use.
        flags.clear();
    }

    /**
     * A cached value wins; on a miss the stored value is read and cached. For example, after init
     * the first isSarFlag call reads storage and later calls use the map until the next init or
     * set.
     */
    private boolean get(String key) {
        Boolean value = flags.get(key);
        // The map never holds null (set takes a primitive and the read result is boxed), so null
        // means this key has not been read since the last init.
        if (value == null) {
            value = SPStoreManager.getInstance().getBoolean(key, true);
            flags.put(key, value);
        }
        return value;
    }

    /**
     * Updates the cache before storage, so a get right after this returns the new value without
     * reading storage again.
     */
    private void set(String key, boolean value) {
        flags.put(key, value);
        SPStoreManager.getInstance().saveBoolean(key, value);
    }

    public boolean isFollowLockupTipEnabled() {
        return get("ai_follow_lockup_tip");
    }

    public void setFollowLockupTipEnabled(boolean show) {
        set("ai_follow_lockup_tip", show);
    }

    public boolean isFollowNormalTipEnabled() {
        return get("ai_follow_normal_tip");
    }

    public void setFollowNormalTipEnabled(boolean show) {
        set("ai_follow_normal_tip", show);
    }

    public boolean isFollowParallelTipEnabled() {
        return get("ai_follow_parallel_tip");
    }

    public void setFollowParallelTipEnabled(boolean show) {
        set("ai_follow_parallel_tip", show);
    }

    public boolean isHeadingLockTipEnabled() {
        return get("ai_heading_lock_tip");
    }

    public void setHeadingLockTipEnabled(boolean show) {
        set("ai_heading_lock_tip", show);
    }

    public boolean isGravitationTipEnabled() {
        return get("ai_gravitation_tip");
    }

    public void setGravitationTipEnabled(boolean show) {
        set("ai_gravitation_tip", show);
    }

    /**
     * The line-mode tips use the ai_line_ key family; each key is separate, so ticking one leaves
     * the others shown.
     */
    public boolean isShowCurveTip() {
        return get("ai_line_curve_tip");
    }

    public void setShowCurveTip(boolean show) {
        set("ai_line_curve_tip", show);
    }

    public boolean isShowFlyPointTip() {
        return get("ai_line_fly_point_tip");
    }

    public void setShowFlyPointTip(boolean show) {
        set("ai_line_fly_point_tip", show);
    }

    public boolean isShowLineHistoryTip() {
        return get("ai_line_history_tip");
    }

    public void setShowLineHistoryTip(boolean show) {
        set("ai_line_history_tip", show);
    }

    public boolean isShowStraightLineTip() {
        return get("ai_line_straight_tip");
    }

    public void setShowStraightLineTip(boolean show) {
        set("ai_line_straight_tip", show);
    }

    /**
     * A tip flag like the others: true shows the page again, false stops it.
     */
    public boolean isSarFlag() {
        return get("ai_sar_tip");
    }

    public void setSarFlag(boolean show) {
        set("ai_sar_tip", show);
    }

    public boolean isScrewFlag() {
        return get("ai_screw_tip");
    }

    public void setScrewFlag(boolean show) {
        set("ai_screw_tip", show);
    }

    public boolean isSurroundFlag() {
        return get("ai_surround_tip");
    }

    public void setSurroundFlag(boolean show) {
        set("ai_surround_tip", show);
    }

    public boolean isShowFixedWingTip() {
        return get("ai_fixed_wing_tip");
    }

    public void setShowFixedWingTip(boolean show) {
        set("ai_fixed_wing_tip", show);
    }

    public boolean isShowPointConfirm() {
        return get("ai_point_to_point_tip");
    }

    public void setShowPointConfirm(boolean show) {
        set("ai_point_to_point_tip", show);
    }

    public boolean isShowTip() {
        return get("ai_aerial_photo_tip");
    }

    public void setShowTip(boolean show) {
        set("ai_aerial_photo_tip", show);
    }

    /**
     * The two photo tips are kept under separate keys and can be turned off independently.
     */
    public boolean shouldShowPhoto1Tip() {
        return get("ai_auto_photo_tip1");
    }

    public void setShowPhoto1Tip(boolean show) {
        set("ai_auto_photo_tip1", show);
    }

    public boolean shouldShowPhoto2Tip() {
        return get("ai_auto_photo_tip2");
    }

    public void setShowPhoto2Tip(boolean show) {
        set("ai_auto_photo_tip2", show);
    }

    /**
     * Not cached: every call reads storage, so a value saved here is seen at once without init.
     */
    public int getGravitationHeightProgress() {
        return SPStoreManager.getInstance().getInt("ai_gravitation_height_progress", 0);
    }

    public void setGravitationHeightProgress(int value) {
        SPStoreManager.getInstance().saveInt("ai_gravitation_height_progress", value);
    }

    public int getGravitationLevelProgress() {
        return SPStoreManager.getInstance().getInt("ai_gravitation_level_progress", 0);
    }

    public void setGravitationLevelProgress(int value) {
        SPStoreManager.getInstance().saveInt("ai_gravitation_level_progress", value);
    }

    /**
     * Stored as an index, not a value, so its meaning depends on the list the gravitation page
     * shows.
     */
    public int getGravitationRotateIndex() {
        return SPStoreManager.getInstance().getInt("ai_gravitation_rotate_index", 0);
    }

    public void setGravitationRotateIndex(int value) {
        SPStoreManager.getInstance().saveInt("ai_gravitation_rotate_index", value);
    }

    /**
     * Like the other tip flags, this reads storage once per init.
     */
    public boolean isTripodTipEnabled() {
        return get("ai_tripod_tip");
    }

    public void setTripodTipEnabled(boolean show) {
        set("ai_tripod_tip", show);
    }
}
