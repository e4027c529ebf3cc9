/*
 * Enum naming the two directions a call can run between publisher and premium.
 */
package call

enum class CallDirection {
    PublisherToPremium,
    PremiumToPublisher
}
