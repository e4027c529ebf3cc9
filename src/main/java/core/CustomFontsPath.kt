/*
 * Enumerates five font choices, and the declaration order fixes each constant's ordinal.
 */
package core

enum class CustomFontsPath {
    MONTSERRAT, AVENIR, NUNITO, AMATICSC, BADSCRIPT
}
