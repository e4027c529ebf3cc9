/*
 * Holds a Session as the single value serialized under the SESSION key.
 */
package core

data class SessionWrapper(val session: Session)
