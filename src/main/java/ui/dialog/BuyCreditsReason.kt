/*
 * Closed set of reasons for buying credits: three insufficient-credit cases plus MANUAL.
 */
package ui.dialog

sealed class BuyCreditsReason {
    sealed class UNSUFFICIENT : BuyCreditsReason() {
        object CALL : UNSUFFICIENT()
        object TIPS : UNSUFFICIENT()
        object ENTRY : UNSUFFICIENT()
    }

    object MANUAL : BuyCreditsReason()
}
