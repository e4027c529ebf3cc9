/*
 * An unchecked exception that carries only a message.
 */
package common

class ElementNotParsed(message: String) : RuntimeException(message)
