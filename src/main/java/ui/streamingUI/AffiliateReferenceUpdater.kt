/*
 * Bumps the last-access time of the room owner's saved publisher reference whenever a room bundle
 * arrives while an affiliate reference id is held.
 */
package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.extensions.getPreferences
import core.RoomItem
import core.getPublisherReference
import core.putPublisherReference
import kotlin.jvm.internal.Ref

class AffiliateReferenceUpdater(private val affiliateReferenceId: Ref.ObjectRef<Long?>,
                                private val view: View) : (NestedScope, Pair<Unit, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(scope: NestedScope, t: Pair<Unit, DataBundle<RoomItem>>) {
        val room = t.second.data
        if (affiliateReferenceId.element != null) {
            val affPreferences = view.context.getPreferences("Affiliate")
            // Nothing is written when no reference is stored for this owner; otherwise a copy with
            // only the timestamp changed replaces it.
            affPreferences.getPublisherReference(room.owner.id)?.let { current ->
                affPreferences.putPublisherReference(room.owner.id, current.copy(lastAccessTimestamp = System.currentTimeMillis()))
            }
        }
    }

}
