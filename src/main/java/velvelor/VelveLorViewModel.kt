/*
 * Holds a URL navigation state with a history stack and turns each dispatched action into a new
 * state or a one-off effect. The handlers run only through dispatch, which calls itself for
 * Reload, UpdateUrl and Back. State lives in one MutableStateFlow shown read-only as uiState,
 * while Dismiss goes out through a channel read as effects.
 */
package velvelor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import theme.MessagingTheme
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * With no saved URL argument the start URL is empty; history and title start empty and the theme
 * is the default.
 */
class VelveLorViewModel(
    savedStateHandle: SavedStateHandle,
    initialState: VelveLorState = VelveLorState.Pending(
        emptyList(),
        savedStateHandle.get<String>("VelveLorBottomSheetFragment.ARG_CONVERSATION_EXTENSION_URL").orEmpty(),
        MessagingTheme.default(),
        "",
    )
) : ViewModel() {
    private val state = MutableStateFlow(initialState)
    /**
     * Sharing stops when nothing collects, and the flow is seeded with the current value.
     */
    val uiState: StateFlow<VelveLorState> =
        state.asStateFlow().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), state.value)

    /**
     * The default capacity is rendezvous, so each send waits in viewModelScope until a collector
     * takes it, and receiveAsFlow hands each effect to one collector only.
     */
    private val effectChannel = Channel<ExtensionEffect>()
    val effects: Flow<ExtensionEffect> = effectChannel.receiveAsFlow()

    fun dispatch(action: ExtensionAction) {
        when (action) {
            ExtensionAction.Back -> processBack()

            is ExtensionAction.Load -> handleLoad(action)

            is ExtensionAction.RefreshTheme -> applyTheme(action)

            // Reload reuses the current URL, so handleLoad leaves the history unchanged.
            ExtensionAction.Reload -> dispatch(ExtensionAction.Load(state.value.url))

            is ExtensionAction.UpdateTitle -> state.update { it.copy(title = action.title.orEmpty()) }

            ExtensionAction.Clear -> state.update {
                VelveLorState.Cleared(
                    history = it.history,
                    url = it.url,
                    theme = it.theme,
                    title = ""
                )
            }
            ExtensionAction.Close -> viewModelScope.launch { effectChannel.send(ExtensionEffect.Dismiss) }

            is ExtensionAction.UpdateUrl -> dispatch(ExtensionAction.Load(action.url))

            // Marks the page Loaded without issuing a Load, so the next Load of a different URL
            // pushes this one onto the history.
            ExtensionAction.Retry -> state.update {
                VelveLorState.Loaded(
                    history = it.history,
                    url = it.url,
                    theme = it.theme,
                    title = it.title,
                )
            }
        }
    }

    // Goes back to the previous page in the history, or dismisses when there is none.
    private fun processBack() {
        val last = state.value.history.lastOrNull()
        if (last != null) {
            val history = state.value.history.dropLast(1)
            // Setting Pending before the Load keeps handleLoad from pushing this URL again: with
            // history [a, b] at c, the state becomes Pending [a] at b, then Navigating [a] at b.
            state.update {
                VelveLorState.Pending(
                    history = history,
                    url = last,
                    theme = it.theme,
                    title = it.title,
                )
            }
            dispatch(ExtensionAction.Load(last))
        } else viewModelScope.launch { effectChannel.send(ExtensionEffect.Dismiss) }
    }

    // The current page is pushed to the history only when it was fully loaded and differs from the new one.
    private fun handleLoad(action: ExtensionAction.Load) {
        state.update {
            // Example: Loaded at a with history [] and Load(b) gives Navigating [a] at b, while
            // Load(a) there keeps [].
            val history = if (isLoaded(it) && it.url != action.url) it.history + it.url else it.history
             VelveLorState.Navigating(
                 history = history,
                 url = action.url,
                 theme = it.theme,
                 title = it.title,
             )
        }
    }

    private fun isLoaded(state: VelveLorState) =
        state is VelveLorState.Loaded

    private fun applyTheme(action: ExtensionAction.RefreshTheme) {
        // An equal theme leaves the state untouched.
        if (action.theme != state.value.theme) {
            state.update { it.copy(theme = action.theme) }
        }
    }
}
