/*
 * Derives request values from a User: an Authorization header string and an optional value from
 * its first matching conversation.
 */
package user.processing

import okhttp3.Credentials
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User
import zendesk.conversationkit.android.model.a_2

/**
 * a_2.b_2 yields Basic credentials, a_2.a_3 yields a Bearer string, and any other case yields an
 * empty string.
 */
internal fun User.getAuthorizationHeader() = when (val authenticationMethod = this.c()) {
    is a_2.b_2 -> Credentials.basic(this.i(), authenticationMethod.a())
    is a_2.a_3 -> "Bearer ${authenticationMethod.a()}"
    else -> ""
}

/**
 * Lazily scans d() and stops at the first conversation where q is true, returning its i(), or null
 * if none matches.
 */
internal fun User.getFirstOpenConversationId() = this.d()
    .asSequence()
    .firstOrNull(Conversation::q)
    ?.i()
