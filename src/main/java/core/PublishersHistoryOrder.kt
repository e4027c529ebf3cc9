/*
 * Records one history entry: its purchase type, cost and timestamp, plus an optional user,
 * publisher, call time and article.
 */
package core

import common.Timestamp

data class PublishersHistoryOrder(
    val type: PurchaseType,
    val cost: Int,
    val timestamp: Timestamp,
    val user: StatisticsUser?,
    val publisher: StatisticsPublisher?,
    val callTime: Long?,
    val article: StatisticsArticle?
) {
    // publisher is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublishersHistoryOrder) return false
        // The first differing field returns false, and nullable fields count as equal when both
        // are null.
        if (type != other.type) return false
        if (cost != other.cost) return false
        if (timestamp != other.timestamp) return false
        if (user != other.user) return false
        if (callTime != other.callTime) return false
        if (article != other.article) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds in the same fields that equals checks, multiplying by 31 before each add, so equal
        // orders share a hash; a null field adds 0.
        var result = type.hashCode()
        result = result * 31 + cost
        result = result * 31 + timestamp.hashCode()
        result = result * 31 + (user?.hashCode() ?: 0)
        result = result * 31 + (callTime?.hashCode() ?: 0)
        result = result * 31 + (article?.hashCode() ?: 0)
        return result
    }
}
