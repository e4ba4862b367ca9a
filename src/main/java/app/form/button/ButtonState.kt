/*
 * Immutable description of a button's label, loading flag, optional colors and clickability, with
 * a default for each field.
 */
package app.form.button

data class ButtonState(
    val text: String = "",
    val isLoading: Boolean = false,
    val backgroundColor: Int? = null,
    val textColor: Int? = null,
    val loadingColor: Int? = null,
    val isClickable: Boolean = true,
)
