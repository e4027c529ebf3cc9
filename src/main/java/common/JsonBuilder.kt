/*
 * Builds the text of a JSON object from pairs written as key..value inside the builder. Each pair
 * goes into one buffer, with a comma before all but the first, and toString wraps the buffer in
 * braces.
 */
package common

import com.google.gson.Gson

class JsonBuilder {
    private var buffer = StringBuilder()

    infix operator fun String.rangeTo(v: String): StringBuilder {
        val json = if (v.startsWith('{')) v else Gson().toJson(v)
        return append(this, json)
    }

    infix operator fun String.rangeTo(v: Any): StringBuilder = append(this, v.toString())

    infix operator fun String.rangeTo(v: JsonNull): StringBuilder = append(this, "null")

    infix operator fun <A> String.rangeTo(v: List<A>) = appendList(this, v)

    private fun append(key: String, value: String): StringBuilder {
        return buffer.append((if (buffer.length == 0) "\"" else ",\"") + key + "\":" + value)
    }

    private fun <A> appendList(key: String, value: List<A>) {
        buffer.append((if (buffer.length == 0) "\"" else ",\"") + key + "\":")
        // Every list item is first turned into text, so a list of 1 and 2 is written as
        // "k":["1","2"].
        if (value.isEmpty()) buffer.append("[]")
        else if (value.size == 1) buffer.append("[" + listItem(value[0].toString()) + "]")
        else value.forEachIndexed { i, v ->
            buffer.append(when (i) {
                0 -> "[" + listItem(v.toString())
                value.size - 1 -> "," + listItem(v.toString()) + "]"
                else -> "," + listItem(v.toString())
            })
        }
    }

    /**
     * Text starting with '{' is treated as JSON that is already built and is inserted as it is;
     * any other text is quoted and escaped by Gson.
     */
    private fun listItem(s: String) = if (s.startsWith('{')) s else Gson().toJson(s)

    override fun toString(): String {
        return "{$buffer}"
    }
}
