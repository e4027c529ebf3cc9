/*
 * Holds the ICE server settings for the WebRTC peer connection: one STUN URL, a list of TURN
 * entries, and an extension that turns a TurnServer into the library's IceServer form.
 */
package peer

import org.webrtc.PeerConnection

private const val turnUser = "TURN_USERNAME_PLACEHOLDER"
private const val turnPass = "TURN_PASSWORD_PLACEHOLDER"

val stunServers: List<String> = listOf("stun:eu-turn7.xirsys.com")

/**
 * Six entries on one host cover UDP and TCP on ports 80 and 3478, plus TURN over TLS ("turns") on
 * 443 and 5349, and all of them share the same username and password.
 */
val turnServers: List<TurnServer> = listOf(
    TurnServer(
        "turn:eu-turn7.xirsys.com:80?transport=udp",
        turnUser,
        turnPass
    ),
    TurnServer(
        "turn:eu-turn7.xirsys.com:3478?transport=udp",
        turnUser,
        turnPass
    ),
    TurnServer(
        "turn:eu-turn7.xirsys.com:80?transport=tcp",
        turnUser,
        turnPass
    ),
    TurnServer(
        "turn:eu-turn7.xirsys.com:3478?transport=tcp",
        turnUser,
        turnPass
    ),
    TurnServer(
        "turns:eu-turn7.xirsys.com:443?transport=tcp",
        turnUser,
        turnPass
    ),
    TurnServer(
        "turns:eu-turn7.xirsys.com:5349?transport=tcp",
        turnUser,
        turnPass
    )
)

/**
 * Copies the entry's url, username and password into a new IceServer, so each TurnServer maps to
 * exactly one IceServer.
 */
fun TurnServer.toIceServer(): PeerConnection.IceServer = PeerConnection.IceServer
    .builder(url)
    .setUsername(username)
    .setPassword(password)
    .createIceServer()
