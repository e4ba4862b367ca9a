/*
 * Dispatches a UserAction to its UserActionProcessor handler and returns that handler's
 * ActionResult. Handlers get the whole action, a single field (userId, userName, position) or
 * nothing. Reset and Disconnect call the client directly and answer Done, and GetLocalUser returns
 * the user the action already carries. Only the else branch makes the when exhaustive, so a new
 * UserAction subtype still compiles but ends in Failure until it gets its own branch here.
 */
package user.processing

import action.ActionResult
import action.UserAction
import logging.Logger

// Routes each user action to its handler; actions without one are logged and fail.
internal suspend fun UserActionProcessor.process(action: UserAction): ActionResult {
    return when (action) {
        is UserAction.SetUser -> setUser(action)

        is UserAction.Reset -> {
            // Done is produced only after reset() returns, and an exception from it propagates out
            // of process rather than becoming Failure.
            client.reset()
            ActionResult.Done
        }

        is UserAction.Disconnect -> {
            client.disconnect()
            ActionResult.Done
        }

        is UserAction.GetLocalUser -> ActionResult.Value(action.user)

        is UserAction.GetUserInfo -> getUserInfo()

        is UserAction.UpdateUser -> updateUser()

        is UserAction.CreateConversation -> createConversation(action)

        is UserAction.UpdateConversation -> updateConversation(action)

        is UserAction.ReadMessage -> readMessage(action)

        is UserAction.SetUserId -> setUserId(action.userId)

        is UserAction.SetUserName -> setUserName(action.userName)

        is UserAction.SetUserProperty -> setUserProperty(action)

        is UserAction.GetConversation -> processGetConversation(action)

        is UserAction.SendMessage -> sendMessage(action)

        is UserAction.UpdateSettings -> updateSettings(action)

        is UserAction.SetPosition -> setPosition(action.position)

        is UserAction.RemoveItem -> removeItem(action)

        is UserAction.SetStatus -> setStatus(action)

        is UserAction.GetSettings -> getSettings(action)

        is UserAction.UploadFile -> uploadFile(action)

        is UserAction.UpdateUserMeta -> updateUserMeta(action)

        is UserAction.MarkRead -> markRead(action)

        is UserAction.SendTyping -> sendTyping(action)

        is UserAction.AddConversationTag -> addConversationTag(action)

        is UserAction.ClearCache -> clearCache(action)

        is UserAction.RefreshUser -> refreshUser()

        is UserAction.DeleteConversation -> deleteConversation(action)

        is UserAction.CloseConversation -> closeConversation(action)

        is UserAction.RequestHistory -> requestHistory(action)

        is UserAction.SyncUser -> syncUser(action)

        is UserAction.ChangePassword -> changePassword(action)

        is UserAction.ClearHistory -> clearHistory(action)

        is UserAction.ConnectChannel -> connectChannel(action)

        is UserAction.LogEvent -> logEvent(action)

        else -> {
            // The warning interpolates the action's toString. Failure is returned with no
            // arguments, so this log line is the only record of which action went unhandled.
            Logger.warn("UserActionProcessor", "$action cannot be processed.")
            ActionResult.Failure
        }
    }
}
