/*
 * Models one room as an immutable value that can be written to and read from an Android Parcel and
 * refreshed from streaming messages. writeToParcel and CREATOR.createFromParcel share one field
 * order: nullable values are preceded by a 1/0 presence flag, and lists are preceded by their
 * size. The update methods never mutate the item; they return copies with selected fields
 * replaced.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import common.Difference
import common.getTimeDifference
import core.streaming.streaming.messages.CreditBattle
import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.RoomInvitation
import core.streaming.streaming.messages.RoomUpdateData
import core.streaming.streaming.messages.RoomUser
import java.util.Date

data class RoomItem(
    val id: Long,
    val name: String,
    val viewers: Long,
    val cover: RoomCover,
    val validUntil: Date,
    val status: String,
    val createdAt: Date,
    val owner: RoomUser,
    val shareUrl: String,
    val unlocked: Boolean,
    val live: Boolean,
    val entryFee: Long = 0,
    val reserved: Boolean?,
    val invitations: List<RoomInvitation> = emptyList(),
    val challenges: List<RoomChallenge> = emptyList(),
    val hasValidInvitations: Boolean,
    val creditBattle: CreditBattle?,
    val reservees: Long?,
    val entriesPaid: Long?,
    val scheduledAt: Date?,
    val freeChat: Boolean? = null,
    ) : Parcelable {
    // Scheduled only while the scheduled time still lies in the future
    val isScheduled: Boolean
        get() = scheduledAt != null && World().date().before(scheduledAt)


    /**
     * Only id, owner.isFollowing, unlocked, reserved, cover and invitations are compared. Items
     * that differ only in viewers, live, name, challenges, creditBattle or dates therefore count
     * as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RoomItem) return false

        return this.id == other.id
                && this.owner.isFollowing == other.owner.isFollowing
                && this.unlocked == other.unlocked
                && this.reserved == other.reserved
                && this.cover == other.cover
                && this.invitations == other.invitations
    }

    /**
     * Hashes the same six fields that equals compares, so equal items always get equal hash codes.
     */
    override fun hashCode(): Int {
        return listOf(id, owner.isFollowing, unlocked, reserved, cover, invitations).hashCode()
    }

    /**
     * Null unless isScheduled holds, which also guarantees that scheduledAt is non-null for the !!
     * below; the difference is taken between scheduledAt and World().date().
     */
    val countdown: Difference?
        get() = if (isScheduled)
            getTimeDifference(scheduledAt!!, World().date())
        else
            null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomItem?> =
            object : Parcelable.Creator<RoomItem?> {
                // Reads fields in exactly the order writeToParcel writes them. A presence int of 0
                // means null; otherwise the value follows. So reserved = false arrives as 1 then
                // 0, and reserved = null arrives as a single 0.
                override fun createFromParcel(source: Parcel): RoomItem {
                    return RoomItem(
                        id = source.readLong(),
                        name = source.readString()!!,
                        viewers = source.readLong(),
                        cover = RoomCover.CREATOR.createFromParcel(source),
                        validUntil = source.readSerializable() as Date,
                        status = source.readString()!!,
                        createdAt = source.readSerializable() as Date,
                        owner = RoomUser.CREATOR.createFromParcel(source),
                        shareUrl = source.readString()!!,
                        unlocked = source.readInt() != 0,
                        live = source.readInt() != 0,
                        entryFee = source.readLong(),
                        reserved = if(source.readInt() != 0) source.readInt() != 0 else null,
                        invitations = mutableListOf<RoomInvitation>().apply {
                            repeat(source.readInt()) {
                                add(RoomInvitation.CREATOR.createFromParcel(source))
                            }
                        },
                        challenges = mutableListOf<RoomChallenge>().apply {
                            repeat(source.readInt()) {
                                add(RoomChallenge.CREATOR.createFromParcel(source))
                            }
                        },
                        hasValidInvitations = source.readInt() != 0,

                        creditBattle = if(source.readInt() != 0) source.readParcelable<CreditBattle>(CreditBattle::class.java.classLoader) else null,
                        reservees = if(source.readInt() != 0) source.readLong() else null,
                        entriesPaid = if(source.readInt() != 0) source.readLong() else null,
                        scheduledAt = source.readSerializable() as Date?,
                        freeChat = if(source.readInt() != 0) source.readInt() != 0 else null
                    )
                }

                override fun newArray(size: Int): Array<RoomItem?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * Any field added here must be written at the same position in createFromParcel, or every
     * later read shifts and yields wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeLong(viewers)
        cover.writeToParcel(dest, flags)
        dest.writeSerializable(validUntil)
        dest.writeString(status)
        dest.writeSerializable(createdAt)
        owner.writeToParcel(dest, flags)
        dest.writeString(shareUrl)
        dest.writeInt(if(unlocked) 1 else 0)
        dest.writeInt(if(live) 1 else 0)
        dest.writeLong(entryFee)
        // The let block ends in writeInt, which returns Unit rather than null, so the run branch
        // only executes when reserved itself is null; the same holds for the later nullable
        // fields.
        reserved?.let {
            dest.writeInt(1)
            dest.writeInt(if(it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }
        // apply hands back the list itself, so the size is written first and then each element,
        // matching the repeat count used on read.
        invitations.apply {
            dest.writeInt(size)
        }.forEach {
            it.writeToParcel(dest, flags)
        }
        challenges.apply {
            dest.writeInt(size)
        }.forEach {
            it.writeToParcel(dest, flags)
        }

        dest.writeInt(if(hasValidInvitations) 1 else 0)

        creditBattle?.let {
            dest.writeInt(1)
            dest.writeParcelable(it, flags)
        } ?: run {
            dest.writeInt(0)
        }
        reservees?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run {
            dest.writeInt(0)
        }
        entriesPaid?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run {
            dest.writeInt(0)
        }
        // writeSerializable accepts null here, which is why the reader casts to Date? instead of
        // checking a presence flag.
        dest.writeSerializable(scheduledAt)
        freeChat?.let {
            dest.writeInt(1)
            dest.writeInt(if(it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }
    }

    /**
     * Fields the message leaves null keep their current values. The isFollowing flags of the owner
     * and of every invitation user are always recomputed from message.presenters, and a null
     * presenters list sets them all to false. Example: if presenters holds only id 7, an
     * invitation user with id 7 gets true and every other user gets false.
     */
    fun updateByRoomMessage(message: RoomUpdateData): RoomItem =
        copy(
            live        = message.live ?: live,
            viewers     = message.viewers ?: viewers,
            challenges  = message.challenges ?: challenges,
            invitations = (message.invitations ?: invitations).map {
                it.copy(
                    user = it.user.copy(
                        isFollowing = message.presenters?.any { multiUser ->
                            it.user.id == multiUser.id
                        } ?: false
                    )
                )
            },
            owner        = message.presenters?.firstOrNull { presenter ->
                presenter.id == owner.id
            }?.let {
                owner.copy(isFollowing = true)
            } ?: owner.copy(isFollowing = false)
        )

    /**
     * creditBattle is not part of equals, so the returned copy still equals this item.
     */
    fun updateByCreditBattleMessage(battle: CreditBattle): RoomItem = copy(
            creditBattle = battle
    )
}
