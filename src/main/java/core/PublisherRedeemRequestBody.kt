/*
 * Adds no fields to the JSON builder it runs on.
 */
package core

import common.JsonBuilder

val PublisherRedeemRequestBody: JsonBuilder.() -> Unit = {}
