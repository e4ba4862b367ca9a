/*
 * Holds an immutable back-click callback and an ImageViewerState, built through a Builder.
 * toBuilder seeds a fresh Builder with both values, so a changed rendering can be derived without
 * altering the original.
 */
package app.imageviewer

public class ImageViewerRendering constructor(builder: Builder) {
  public val onBackButtonClicked: () -> Unit = builder.onBackButtonClicked

  public val state: ImageViewerState = builder.state

  /**
   * With Builder defaults, this gives a no-op back action and an all-default state.
   */
  public constructor() : this(Builder())

  public fun toBuilder(): Builder = Builder(this)

  public class Builder internal constructor() {
    internal var onBackButtonClicked: () -> Unit = {}

    internal var state: ImageViewerState = ImageViewerState()

    public constructor(rendering: ImageViewerRendering) : this() {
      onBackButtonClicked = rendering.onBackButtonClicked
      state = rendering.state
    }

    public fun build(): ImageViewerRendering = ImageViewerRendering(this)

    public fun setOnBackButtonClicked(onBackButtonClicked: () -> Unit): Builder = apply {
      this@Builder.onBackButtonClicked = onBackButtonClicked
    }

    // Transforms the current state rather than replacing it; updateState { it.copy(title =
    // "Photo") } changes only the title.
    public fun updateState(stateUpdate: (ImageViewerState) -> ImageViewerState): Builder = apply {
      state = stateUpdate(state)
    }
  }
}
