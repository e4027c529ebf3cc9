package core

import common.JsonBuilder

// Builds an empty request body
object StopFollowPublisherBodyBuilder: (JsonBuilder) -> Unit {
    /**
     * Leaves the builder untouched, so no fields are written for unfollowing.
     */
    override fun invoke(builder: JsonBuilder) {}
}
