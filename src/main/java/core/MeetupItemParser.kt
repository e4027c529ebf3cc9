/*
 * Wraps the Json extension parseMeetupItem as a (Json) -> Meetup function object.
 */
package core

import common.Json

object MeetupItemParser : (Json) -> Meetup {
  override fun invoke(p1: Json): Meetup {
    return p1.parseMeetupItem()
  }
}
