/*
 * Wraps a Gson element as the start of a Json key path.
 */
package common

import com.google.gson.JsonElement

data class JsonRoot(val element: JsonElement): Json
