package app.measure;

/**
 * A distance in metres, as the geo helpers return it.
 */
public class Distance {
    private final double meters;

    public Distance(double meters) {
        this.meters = meters;
    }

    public double getMeters() {
        return meters;
    }
}
