/*
 * Shape kinds: candy, circle or irregular.
 */
package app.state;

public enum ShapeType {
    CANDY,
    CIRCLE,
    IRREGULAR
}
