package common.extensions

/**
 * Returns the receiver unchanged and does nothing else.
 */
fun <A> A.bg(): A = this

/**
 * Debug-only hook; [action] is not run in this build.
 */
fun debug(action: () -> Unit): Unit? = null

/**
 * tag is unused; returning the receiver lets the call wrap any expression in a chain.
 */
fun <A> A.log(tag: String): A = this

@JvmName("logValue")
fun <A> log(value: A, tag: String): A = value.log(tag)

fun <A> A.logInfo(tag: String): A = this

@JvmName("logInfoValue")
fun <A> logInfo(value: A, tag: String): A = value.logInfo(tag)
