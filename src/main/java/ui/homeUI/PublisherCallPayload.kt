/*
 * A closed set of three constants, compared by identity or ordinal.
 */
package ui.homeUI

enum class PublisherCallPayload{
    PUBLISHER,
    AVAILABILITY,
    DIFFERENT
}
