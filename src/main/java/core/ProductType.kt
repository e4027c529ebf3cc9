/*
 * Lists product types, each carrying a string value that matches its enum name.
 */
package core

enum class ProductType(val value: String) {
    CREDIT("CREDIT"),
    PREMIUM("PREMIUM"),
    CLAPS("CLAPS")
}
