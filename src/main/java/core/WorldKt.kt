/*
 * Holds one shared World with its default suppliers, exposed to Java through the WorldKt class.
 */
@file:JvmName("WorldKt")

package core

val current = World()
