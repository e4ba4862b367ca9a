/*
 * Read-only list state with conversation items, load-more status and theme, defaulting to empty,
 * NONE and the default theme.
 */
package conversations

import fi.MessagingTheme
import vg.ConversationListItem

data class ConversationsListState(
    val conversations: List<ConversationListItem> = listOf(),
    val loadMoreStatus: ConversationListItem.LoadMoreStatus = ConversationListItem.LoadMoreStatus.NONE,
    val messagingTheme: MessagingTheme = MessagingTheme.defaultTheme()
)
