package conversations

import androidx.recyclerview.widget.DiffUtil
import vg.ConversationListItem

/**
 * Compares [ConversationListItem]s when the list data changes.
 */
internal object ConversationDiffCallback : DiffUtil.ItemCallback<ConversationListItem>() {

    // Compares the whole items.
    override fun a(
        oldItem: ConversationListItem,
        newItem: ConversationListItem
    ): Boolean {
        // Structural equality, so a change in any field counts as a difference.
        return oldItem == newItem
    }

    // Compares the items by id only.
    override fun b(
        oldItem: ConversationListItem,
        newItem: ConversationListItem
    ): Boolean {
        // Only ids are compared; other fields may differ.
        return oldItem.id == newItem.id
    }
}
