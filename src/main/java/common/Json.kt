package common

/**
 * Marker interface: it declares no members and only tags types.
 */
interface Json
