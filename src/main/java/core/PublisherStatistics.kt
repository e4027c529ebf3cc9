/*
 * Groups four lists of top customers, interactions, visitors and posts.
 */
package core

data class PublisherStatistics(
    val topCustomers: List<TopCustomer>,
    val topInteractions: List<TopInteraction>,
    val topVisitors: List<StatisticsUser>,
    val topPosts: List<StatisticsArticle>
)
