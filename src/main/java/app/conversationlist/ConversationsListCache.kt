/*
 * Keeps conversation list items in memory, keyed by conversation id.
 */
package app.conversationlist

import conversations.ConversationListItem

/**
 * An in memory store for Conversations List data.
 */
internal class ConversationsListCache {

    private val entries = mutableMapOf<String, ConversationListItem>()

    fun get(conversationId: String) = entries[conversationId]

    fun putAll(conversationEntries: List<ConversationListItem>) {
        // A repeated id overwrites the earlier entry, so the last item wins.
        conversationEntries.forEach { conversation ->
            entries[conversation.conversationId] = conversation
        }
    }

    /**
     * A copy, unaffected by later puts or clears.
     */
    fun snapshot() = entries.toMap()

    fun clear() = entries.clear()
}
