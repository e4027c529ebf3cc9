/*
 * One key step below a parent Json, resolved only when read.
 */
package common

data class JsonPath(val parent: Json, val key: String): Json
