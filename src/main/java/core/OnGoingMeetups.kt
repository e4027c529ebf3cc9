/*
 * Holds a list of meetups in an immutable wrapper.
 */
package core

data class OnGoingMeetups(
    val meetups: List<Meetup>
)
