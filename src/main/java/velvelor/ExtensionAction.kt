package velvelor

import theme.MessagingTheme

/**
 * Every action goes through VelveLorViewModel.dispatch; Reload and UpdateUrl both end
 * as a Load.
 */
sealed interface ExtensionAction {
    object Back : ExtensionAction
    object Reload : ExtensionAction
    object Clear : ExtensionAction
    object Close : ExtensionAction
    object Retry : ExtensionAction
    data class Load(
        val url: String
    ) : ExtensionAction
    data class RefreshTheme(
        val theme: MessagingTheme
    ) : ExtensionAction
    data class UpdateUrl(
        val url: String
    ) : ExtensionAction
    data class UpdateTitle(
        val title: String?
    ) : ExtensionAction
}
