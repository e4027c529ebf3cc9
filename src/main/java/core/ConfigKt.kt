@file:JvmName("ConfigKt")

package core

val ENV_KEY = "environment"

/**
 * Entry names equal each Config's key; demo and beta share one bucket.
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
    )
)


/**
 * Mutable, so callers can switch environments at runtime; !! throws at load if prod is absent.
 */
var currentEnvironment =
    environments["prod"]!!
