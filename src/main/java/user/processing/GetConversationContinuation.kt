/*
 * Loads a conversation by the action's id from the user repository and wraps it in a successful
 * Loaded result.
 */
package user.processing

import request.RequestResult
import action.ActionResult
import action.UserAction

internal suspend fun UserActionProcessor.processGetConversation(action: UserAction.GetConversation): ActionResult {
    val conversation = userRepository.getConversation(action.id)
    return ActionResult.Loaded(requestResult = RequestResult.Success(conversation), false)
}
