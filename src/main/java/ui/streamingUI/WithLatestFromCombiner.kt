package ui.streamingUI

import common.DataBundle

import core.streaming.streaming.messages.RoomUpdateData

import io.reactivex.functions.Function4

import kotlin.Pair
import kotlin.Triple
import kotlin.Unit

// Drops the trigger value and keeps the latest room data, bundle and pair
internal class WithLatestFromCombiner<T1, T2, T3, T4, R> : Function4<Unit, RoomUpdateData, DataBundle<*>, Pair<*, *>, Triple<RoomUpdateData, DataBundle<*>, Pair<*, *>>> {
		/**
		 * The Unit trigger is discarded; the output keeps the input order of room data, bundle,
		 * then pair.
		 */
		override fun apply(t: Unit, t1: RoomUpdateData, t2: DataBundle<*>, t3: Pair<*, *>): Triple<RoomUpdateData, DataBundle<*>, Pair<*, *>> {
				return Triple(t1, t2, t3)
		}
}
