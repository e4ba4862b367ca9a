/*
 * Contract for a suspending call that clears conversation list data.
 */
package app.conversationlist

internal interface ConversationsListCleaner {
    suspend fun clear()
}
