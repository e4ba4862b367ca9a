package app.command2;

public interface ToggleHandler {

    /**
     * Loop changes carry a boolean, while mode changes carry an int.
     */
    void onLoopChanged(boolean loop);

    void onToggleOn();

    void onToggleOff();

    void onModeChanged(int mode);

}
