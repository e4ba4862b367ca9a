/*
 * Reports whether the Robolectric class loads, checking again on every read of the property.
 */
package compose.utils

internal object RobolectricDetector {
  public val isRobolectricPresent: Boolean
    get() = try {
            Class.forName("org.robolectric.Robolectric")
            true
        } catch(e: ClassNotFoundException) {
            false
        }
}
