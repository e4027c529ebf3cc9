/*
 * Each call returns the same LoadUserFollowers singleton message.
 */
package core

object UserFollowersLoadFactory: () -> UserMsg.LoadUserFollowers {
    override fun invoke(): UserMsg.LoadUserFollowers = UserMsg.LoadUserFollowers
}
