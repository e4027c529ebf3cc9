/*
 * Pairs a tip amount with the publisher it is for.
 */
package ui.callUI

import core.UserId

data class Tip(
  val tip: Int,
  val publisherId: UserId
)
