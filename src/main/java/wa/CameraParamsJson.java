package wa;

/**
 * The camera parameter value the user last picked on the flight screen's parameter stepper.
 */
public class CameraParamsJson {
    private volatile String value;

    public void updateValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
