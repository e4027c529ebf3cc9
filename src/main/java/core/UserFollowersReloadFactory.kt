/*
 * Returns the same LoadUserFollowers message as UserFollowersLoadFactory, so a reload and a load
 * send an identical message.
 */
package core

object UserFollowersReloadFactory: () -> UserMsg.LoadUserFollowers {
    override fun invoke(): UserMsg.LoadUserFollowers = UserMsg.LoadUserFollowers
}
