package core

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based
 * comparisons.
 */
enum class UserType { BASIC, PREMIUM, PUBLISHER, PENDING, REJECTED, INVITED, APPROVED, UNDEFINED, SUPERADMIN }
