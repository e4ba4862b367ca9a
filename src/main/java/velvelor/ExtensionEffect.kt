/*
 * Lists the one-off effects the view model sends; Dismiss is the only one.
 */
package velvelor

sealed interface ExtensionEffect {
    object Dismiss : ExtensionEffect
}
