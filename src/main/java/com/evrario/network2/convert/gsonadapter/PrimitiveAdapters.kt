package com.evrario.network2.convert.gsonadapter

import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Lenient adapters for strings and numbers: a value of another JSON type never fails the parse.
 */
internal object PrimitiveAdapters {

    /**
     * Strings, numbers and booleans read as their text; null reads as ""; an object or array reads
     * as its JSON text.
     */
    fun stringAdapter(): TypeAdapter<String> = object : TypeAdapter<String>() {
        override fun write(out: JsonWriter, value: String?) {
            // Null is written as JSON null, not as the "" that read gives back.
            out.value(value)
        }

        override fun read(reader: JsonReader): String {
            return when (reader.peek()) {
                // JSON null reads as "", so fields read by this adapter are never null.
                JsonToken.NULL -> { reader.nextNull(); "" }
                JsonToken.BOOLEAN -> reader.nextBoolean().toString()
                // A number keeps its literal text, so 1.50 stays "1.50".
                JsonToken.STRING, JsonToken.NUMBER -> reader.nextString()
                else -> TypeAdapters.JSON_ELEMENT.read(reader).toString()
            }
        }
    }

    /**
     * kind: 0 Int, 1 Short, 2 Long, 3 Double, 4 Float. A number or numeric string reads as that
     * kind; null, "", a boolean, an object or an array reads as 0.
     */
    fun numberAdapter(kind: Int): TypeAdapter<Number> = object : TypeAdapter<Number>() {
        override fun write(out: JsonWriter, value: Number?) {
            out.value(value)
        }

        override fun read(reader: JsonReader): Number {
            val text: String? = when (reader.peek()) {
                // Trimming lets " 12 " parse; blank or non-numeric text becomes null below and
                // reads as 0.
                JsonToken.STRING, JsonToken.NUMBER -> reader.nextString().trim()
                JsonToken.NULL -> { reader.nextNull(); null }
                else -> { reader.skipValue(); null }
            }
            val d = text?.toBigDecimalOrNull()
            return when (kind) {
                // toInt drops the fraction and keeps only the low 32 bits: "3.9" gives 3, and
                // "4294967297" gives 1.
                0 -> d?.toInt() ?: 0
                1 -> d?.toShort() ?: 0.toShort()
                2 -> d?.toLong() ?: 0L
                3 -> d?.toDouble() ?: 0.0
                else -> d?.toFloat() ?: 0f
            }
        }
    }

    /** Reads one value of any JSON type as a tree. */
    fun readTree(reader: JsonReader): JsonElement = TypeAdapters.JSON_ELEMENT.read(reader)
}
