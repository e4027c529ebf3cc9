/*
 * Two article types, with a parser that never throws.
 */
package core

enum class ArticleType { PREMIUM, BASIC;

    companion object {
        /**
         * Returns null when value matches no constant exactly; "premium" gives null because
         * valueOf is case-sensitive.
         */
        fun fromValue(value: String): ArticleType? {
            return try {
                valueOf(value)
            } catch (e: Exception) {
                null
            }
        }
    }
}
