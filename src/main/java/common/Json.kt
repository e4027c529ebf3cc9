package common

/**
 * Marker interface: it declares no members and only tags types. Sealed, so JsonPath and JsonRoot
 * are its only kinds.
 */
sealed interface Json
