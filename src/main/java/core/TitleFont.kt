/*
 * Enumerates title fonts and parses names into them, falling back to MONTSERRAT instead of
 * throwing.
 */
package core

enum class TitleFont {
    MONTSERRAT,
    AVENIR,
    NUNITO,
    AMATICSC,
    BADSCRIPT;

    companion object {
        fun fromValue(value: String): TitleFont {
            return try {
                valueOf(value)
            } catch (e: Exception) {
                MONTSERRAT
            }
        }
    }
}
