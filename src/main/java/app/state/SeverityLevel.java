/*
 * Three lowercase severity levels, from serious down to slight.
 */
package app.state;

public enum SeverityLevel {
    serious,
    medium,
    slight;


}
