package wa;

/**
 * The app's local copy of the camera parameter last stepped from the flight screen (EV or ISO),
 * stored as soon as the step is sent, before the camera answers.
 */
public class CameraParamsJson {

    private String value;

    public void putValue(String value) {
        this.value = value;
    }
}
