/*
 * Maps environment names to endpoint and storage settings and holds the active one, which starts
 * as the production entry. In every entry, the config's key equals its map key, and the demo and
 * beta entries share a storage bucket.
 */
@file:JvmName("ConfigKt")

package core

val ENV_KEY = "environment"

/**
 * The map is read-only, and looking up a name that is not in it gives null.
 */
val environments = mapOf(
    "demo" to Config(
        webUrl = "https://demo.app.example",
        apiUrl = "https://demo.app.example/api/v0/",
        signalingUrl = "wss://demo.app.example",
        streamingSignalingUrl = "wss://streaming-service.demo.app.example",
        bucket = "app-staging-main",
        key = "demo"
    ),
    "beta" to Config(
        webUrl = "https://beta.app.example",
        apiUrl = "https://beta.app.example/api/v0/",
        signalingUrl = "wss://beta.app.example",
        streamingSignalingUrl = "wss://streaming-service-api.beta.app.example",
        bucket = "app-staging-main",
        key = "beta"
    ),
    "prod" to Config(
        webUrl = "https://www.app.example",
        apiUrl = "https://www.app.example/api/v0/",
        signalingUrl = "wss://www.app.example",
        streamingSignalingUrl = "wss://streaming-service-api.app.example",
        bucket = "app-production-main",
        key = "prod"
    ),
    // this machine: the backend stand-in (stubs/server) on loopback
    "local" to Config(
        webUrl = "http://127.0.0.1:37100",
        apiUrl = "http://127.0.0.1:37100/api/v0/",
        signalingUrl = "ws://127.0.0.1:37100/signaling",
        streamingSignalingUrl = "ws://127.0.0.1:37100/streaming",
        bucket = "app-local",
        key = "local"
    )
)


/**
 * As a top-level var, any code can reassign it; the !! cannot throw because "prod" is a fixed
 * entry of the map.
 */
var currentEnvironment =
    environments["prod"]!!
