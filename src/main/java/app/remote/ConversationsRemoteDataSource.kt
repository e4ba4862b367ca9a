/*
 * Contract for fetching a user's conversation and messages as Result values, and for checking or
 * clearing a conversation by id.
 */
package app.remote

import model.ConversationMessages
import model.FetchRequest

internal interface ConversationsRemoteDataSource {
    suspend fun fetchConversation(
        userId: Long,
        fetchRequest: FetchRequest
    ): Result<Unit>

    suspend fun fetchMessages(
        userId: Long,
        fetchRequest: FetchRequest
    ): Result<ConversationMessages>

    fun hasConversation(conversationId: String): Boolean

    fun clearConversation(conversationId: String): Any?
}
