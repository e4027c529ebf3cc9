/*
 * Holds a failed parse: the source JSON text and the failure message.
 */
package common

class JsonNotParsed(val json: String, val cause: String)
