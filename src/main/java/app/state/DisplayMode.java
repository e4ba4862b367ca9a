package app.state;

/**
 * 显示样式
 */
public enum DisplayMode {
    /**
     * NORMAL is declared first; FULL is the full-screen mode.
     */
    NORMAL,
    /**
     * 全屏
     */
    FULL
}
