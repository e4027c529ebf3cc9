/*
 * Returns the StatisticMsg.LoadBalance message, taking no input.
 */
package core

val LoadBalanceMsg = { StatisticMsg.LoadBalance }
