/*
 * Builds the cleaner for the conversation list's local storage. It wires a named storage whose
 * values are serialized as JSON with a default Moshi instance.
 */
package app.conversationlist

import android.content.Context
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import storage.StorageFactory
import storage.StorageType

/**
 * A factory for the cleaner of the Conversations List storage.
 */
internal class ConversationsListStorageFactory(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Each call builds a new cleaner object. Its clear switches to the injected dispatcher, which
     * is Dispatchers.IO unless overridden, before clearing storage.
     */
    fun createStorage(): ConversationsListCleaner = ConversationsListLocalStorageCleanerImpl(
        ioDispatcher = dispatcher,
        storage =
        StorageFactory.create(
            "zendesk.messaging.android.internal.conversationslistscreen",
            context,
            StorageType.Serialized(
                MoshiJsonStorage(moshi = Moshi.Builder().build())
            )
        )
    )
}
