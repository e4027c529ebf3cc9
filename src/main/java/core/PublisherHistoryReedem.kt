/*
 * One history entry pairing a Double amount and currency with credits.
 */
package core

data class PublisherHistoryReedem (
    val state: String,
    val amount: Double,
    val credits: Int,
    val currency: Balance.Currency,
    val transactionId: String,
    val createdAt: Long
)
