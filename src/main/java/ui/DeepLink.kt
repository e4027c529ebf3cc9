/*
 * Two deep-link targets, named in lowercase: articles and rooms.
 */
package ui

enum class DeepLink {
    articles, rooms
}
