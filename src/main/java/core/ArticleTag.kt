/*
 * Article tags, carried through ArticleItem parcels by their constant names.
 */
package core

enum class ArticleTag {
    PREMIUM, POPULAR, BASIC;
}
