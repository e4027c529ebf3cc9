/*
 * Derives a file name that keeps only ASCII letters, digits and dots.
 */
package common.extensions

import java.io.File

val File.safeName: String
    get() = name.replace(Regex("[^a-zA-Z0-9.]+"), "")
