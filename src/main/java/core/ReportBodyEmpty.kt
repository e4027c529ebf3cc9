/*
 * Request body builder that adds no fields, for report calls.
 */
package core

import common.JsonBuilder

object ReportBodyEmpty : (JsonBuilder) -> Unit {
  override fun invoke(jsonBody: JsonBuilder) {
  }
}
