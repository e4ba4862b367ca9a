/*
 * Holds one ConversationCellView in a list row and redraws it from a ConversationCellState each
 * time bind is called.
 */
package conversations

import vj.ConversationCellState
import zendesk.ui.android.conversations.cell.ConversationCellView

class ConversationCellViewHolder(
    private val conversationCellView: ConversationCellView
) : BaseViewHolder(conversationCellView) {
    fun bind(conversationCellState: ConversationCellState) {
        conversationCellView.render(conversationCellState)
    }
}
