/*
 * Lists three link kinds whose names match the tags linkify writes.
 */
package app.linkify

enum class LinkType {
    URL,
    EMAIL,
    PHONE
}
