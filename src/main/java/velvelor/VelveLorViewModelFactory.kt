/*
 * Builds VelveLorViewModel through the saved-state factory, which hands it a SavedStateHandle
 * backed by the owner and default bundle.
 */
package velvelor

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

internal class VelveLorViewModelFactory(
    owner: SavedStateRegistryOwner,
    bundle: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, bundle) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // modelClass is ignored and a VelveLorViewModel is returned for every request.
        @Suppress("UNCHECKED_CAST")
        return VelveLorViewModel(handle) as T
    }
}
