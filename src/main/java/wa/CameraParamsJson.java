package wa;

/**
 * The camera parameter value last set from the app (EV step or ISO label), kept with the current
 * camera parameters before the camera's own report arrives.
 */
public class CameraParamsJson {
    private String value;

    public void updateValue(String value) {
        this.value = value;
    }
}
