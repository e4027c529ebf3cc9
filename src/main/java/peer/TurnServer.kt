/*
 * Holds the URL and credential pair for one TURN relay server.
 */
package peer

class TurnServer(val url: String, val username: String, val password: String)
