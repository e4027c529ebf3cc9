package core

import common.JsonBuilder

// Builds an empty request body
object FollowPublisherBodyBuilder: (JsonBuilder) -> Unit {
    /**
     * Leaves the builder untouched, so no fields are written for following.
     */
    override fun invoke(builder: JsonBuilder) {}
}
