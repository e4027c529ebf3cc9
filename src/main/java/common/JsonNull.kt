package common

/**
 * This class is a simple marker of the JSON null value.
 */
object JsonNull
