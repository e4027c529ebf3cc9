package core

import com.konektr.android.R
import signaling.AvailabilityState

/**
 * The icon, colour and label that show an availability state.
 */
val AvailabilityState.stateIcon: Int
    get() = when (this) {
        AvailabilityState.AVAILABLE -> R.drawable.ic_state_available
        AvailabilityState.UNAVAILABLE -> R.drawable.ic_state_unavailable
        AvailabilityState.BUSY -> R.drawable.ic_state_busy
    }

// The screens also call the getter above by its JVM name.
@JvmName("stateIconOf") fun AvailabilityState.getStateIcon() = stateIcon

fun AvailabilityState.getStateColor(): Int = when (this) {
    AvailabilityState.AVAILABLE -> R.color.tirisfal_lime
    AvailabilityState.UNAVAILABLE -> R.color.grey
    AvailabilityState.BUSY -> R.color.salmonrose
}

fun AvailabilityState.getStateLabelId(): Int = when (this) {
    AvailabilityState.AVAILABLE -> R.string.state_available
    AvailabilityState.UNAVAILABLE -> R.string.state_unavailable
    AvailabilityState.BUSY -> R.string.state_busy
}
