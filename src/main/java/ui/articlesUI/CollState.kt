/*
 * Collapse states, expanded or collapsed, with IDLE for neither.
 */
package ui.articlesUI

enum class CollState {
    EXPANDED, COLLAPSED, IDLE
}
