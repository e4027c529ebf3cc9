/*
 * Lets Moshi read and write a family of types as one flat JSON object tagged by an integer.
 * Builder collects label-to-class pairs. create returns an adapter only for the exact base class
 * with no qualifier annotations, and that adapter reads the label ahead before handing the whole
 * object to the subtype's own adapter.
 */
package com.squareup.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * This project's own factory (Moshi has none keyed on numbers): reads and writes subtypes of a base
 * class picked by an integer label under one key, e.g. {"type": 1, ...} for SignalingMessageIn.Offer.
 * The label may also come as a string ("1"); an unmapped label fails the parse.
 */
class GenericPolymorphicJsonAdapterFactory private constructor(
    private val baseType: Class<*>,
    private val key: String,
    private val subtypes: Map<Int, Class<*>>
) : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (Types.getRawType(type) != baseType || annotations.isNotEmpty()) return null
        val adapters = subtypes.mapValues { moshi.adapter<Any>(it.value) }
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                // peekJson leaves reader where it was, so the chosen adapter reads the object from
                // its start, label included.
                val label = reader.peekJson().use { labelOf(it) }
                val adapter = adapters[label] ?: throw JsonDataException("No subtype of ${baseType.simpleName} for $key $label")
                return adapter.fromJson(reader)
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                // The class must match exactly, and an unmapped class makes first throw; if two
                // labels map the same class, the one added first wins.
                val label = subtypes.entries.first { it.value == value!!.javaClass }.key
                writer.beginObject().name(key).value(label)
                // Flattening merges the subtype's object into the one already opened, so the label
                // and the fields come out as a single object.
                val flatten = writer.beginFlatten()
                adapters.getValue(label).toJson(writer, value)
                writer.endFlatten(flatten)
                writer.endObject()
            }
        }.nullSafe()
    }

    private fun labelOf(reader: JsonReader): Int {
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() == key) return reader.nextInt()
            reader.skipValue()
        }
        throw JsonDataException("Missing label $key")
    }

    class Builder(private val baseType: Class<*>) {
        private var key = "type"
        private val subtypes = LinkedHashMap<Int, Class<*>>()

        fun setKey(key: String) = apply { this.key = key }

        /**
         * A repeated label replaces the class mapped before it.
         */
        fun map(label: Int, subtype: Class<*>) = apply { subtypes[label] = subtype }

        fun build() = GenericPolymorphicJsonAdapterFactory(baseType, key, subtypes)
    }
}
