package app.conversationlist

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import storage.Storage

/**
 * Clears the Conversations List data from its backing storage.
 */
internal class ConversationsListLocalStorageCleanerImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: Storage
) : ConversationsListCleaner {
    override suspend fun clear() {
        // Runs the clear on the injected dispatcher so a main-thread caller isn't blocked by
        // storage work.
        withContext(ioDispatcher) {
            storage.clear()
        }
    }
}
