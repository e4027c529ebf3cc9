/*
 * Reads a StatisticsArticle from JSON, taking its claps count from the "claps" field.
 */
package core

import common.Json
import common.get
import common.getInt
import common.getString

val StatisticsArticleFromJson = { it: Json ->
    StatisticsArticle(
        id = ArticleId(it["id"].getString()),
        title = it["title"].getString(),
        clapsCount = it["claps"].getInt()
    )
}
