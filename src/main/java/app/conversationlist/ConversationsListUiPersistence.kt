/*
 * Suspending contract for saving conversation list UI items and reading one back by item id, which
 * may yield null.
 */
package app.conversationlist

import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

/**
 * Persistence layer for Conversations List UI items.
 */
internal interface ConversationsListUiPersistence {
    suspend fun getItem(itemId: String): ConversationsListUIPersistenceItem?

    suspend fun saveItem(persistedItem: ConversationsListUIPersistenceItem)
}
