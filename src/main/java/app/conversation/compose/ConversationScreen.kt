/*
 * Lays out a conversation screen with a Compose Material 3 Scaffold: the top bar shows the state's
 * title and subtitle with a back action, and the body lists the state's messages. Every colour
 * comes from the one theme object on the state, wrapped in a Compose Color. The secondary colour
 * serves as both the toolbar's secondary colour and the user message background, so the two always
 * match.
 */
package app.conversation.compose

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import app.conversation.inject.ConversationScreenState
import app.conversation.messagelogs.MessageLogs
import app.ui.messagetext.NavigationToolbar
import kotlinx.collections.immutable.toImmutableList

/**
 * The two test tag strings are the identifiers Compose UI tests match on, so renaming them changes
 * what those lookups find.
 */
@Composable
internal fun ConversationScreen(
    conversationScreenState: ConversationScreenState,
    onBackButtonClicked: () -> Unit,
) {
    // The body lambda receives the insets the Scaffold reserves for the top bar; applying them
    // first in the modifier chain keeps the first messages from sitting under the toolbar.
    // toImmutableList hands MessageLogs an immutable list type.
    Scaffold(
        topBar = {
            NavigationToolbar(
                title = conversationScreenState.title(),
                primaryColor = Color(conversationScreenState.theme().primaryColor()),
                secondaryColor = Color(conversationScreenState.theme().secondaryColor()),
                onNavigationButtonClicked = { onBackButtonClicked.invoke() },
                modifier = Modifier.testTag("NavigationBarTestTag"),
                subtitle = conversationScreenState.subtitle(),
            )
        }
    ) { paddingValues ->
        MessageLogs(
            messageItemList = conversationScreenState.messages().toImmutableList(),
            userBackground = Color(conversationScreenState.theme().secondaryColor()),
            contentColor = Color(conversationScreenState.theme().primaryColor()),
            systemBackground = Color(conversationScreenState.theme().backgroundColor()),
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxWidth()
                .fillMaxHeight()
                .testTag("MessageLogsTestTag")
        )
    }
}
