package highlight;

/**
 * The shape a guide page cuts around a highlighted view.
 */
public class HighlightShape {

    public enum Type {
        RECTANGLE,
        ROUND_RECTANGLE,
        CIRCLE
    }
}
