/*
 * Resolves a font name string to the relative path of its bundled TTF file.
 */
package core

fun String.getFontPath(): String {
    // valueOf is case-sensitive and throws IllegalArgumentException for any name that matches no
    // constant.
    return when (CustomFontsPath.valueOf(this)) {
        CustomFontsPath.MONTSERRAT -> "fonts/Monserrat-Bold.ttf"
        CustomFontsPath.AVENIR -> "fonts/Avenir-Regular.ttf"
        CustomFontsPath.NUNITO -> "fonts/Nunito-Regular.ttf"
        CustomFontsPath.AMATICSC -> "fonts/AmaticSC-Bold.ttf"
        CustomFontsPath.BADSCRIPT -> "fonts/BadScript-Regular.ttf"
    }
}
