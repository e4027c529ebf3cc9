/*
 * Pairs each standard dispatcher with a handler that prints uncaught coroutine exceptions instead
 * of letting them go unreported.
 */
package common.coroutines

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

val loggingExceptionHandler = CoroutineExceptionHandler { _, exception ->
  exception.printStackTrace()
}

/**
 * Each access builds a new combined context.
 */
val Dispatchers.safeMain get() = Main + loggingExceptionHandler
val Dispatchers.safeDefault get() = Default + loggingExceptionHandler
val Dispatchers.safeIO get() = IO + loggingExceptionHandler
