/*
 * Builds Gson adapters for every Collection and Map type that tolerate malformed containers.
 * create matches the raw type, takes the element adapter (or key and value adapters) from the same
 * Gson, and returns an anonymous adapter that builds the instance with the ConstructorConstructor.
 * Each element is read as a tree through PrimitiveAdapters.readTree, so a bad element can be
 * dropped without leaving the reader in the middle of a value. Other types get null, so Gson goes
 * on to the next factory.
 */
package com.evrario.network2.convert.gsonadapter

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Lenient collections and maps: a value that is not an array (or, for a map, not an object) reads
 * as an empty one, and an element that does not parse is left out.
 */
internal class ExtraTypeAdapterFactory(
    private val constructorConstructor: ConstructorConstructor
) : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        val constructor = constructorConstructor.get(type)
        return when {
            Collection::class.java.isAssignableFrom(raw) -> {
                val elementType = `$Gson$Types`.getCollectionElementType(type.type, raw)
                val element = gson.getAdapter(TypeToken.get(elementType)) as TypeAdapter<Any?>
                object : TypeAdapter<T>() {
                    override fun read(reader: JsonReader): T {
                        val c = constructor.construct() as MutableCollection<Any?>
                        // A non-array value, JSON null included, is skipped whole and gives an
                        // empty collection, not null. For example, "items": "" reads as an empty
                        // list.
                        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                            reader.skipValue()
                            return c as T
                        }
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Reading the tree first always moves the reader past the element. If
                            // fromJsonTree then throws, only this element is lost and the loop
                            // carries on with the next one.
                            val tree = PrimitiveAdapters.readTree(reader)
                            try {
                                val v = element.fromJsonTree(tree)
                                // A null is kept only when the JSON itself was null. A non-null
                                // tree that the element adapter turns into null is left out.
                                if (v != null || tree.isJsonNull) c.add(v)
                            } catch (e: Exception) { }
                        }
                        reader.endArray()
                        return c as T
                    }

                    override fun write(out: JsonWriter, value: T?) {
                        if (value == null) { out.nullValue(); return }
                        out.beginArray()
                        (value as Collection<Any?>).forEach { element.write(out, it) }
                        out.endArray()
                    }
                }
            }
            // kv[0] is the key type and kv[1] is the value type.
            Map::class.java.isAssignableFrom(raw) -> {
                val kv = `$Gson$Types`.getMapKeyAndValueTypes(type.type, raw)
                val key = gson.getAdapter(TypeToken.get(kv[0])) as TypeAdapter<Any?>
                val value = gson.getAdapter(TypeToken.get(kv[1])) as TypeAdapter<Any?>
                object : TypeAdapter<T>() {
                    override fun read(reader: JsonReader): T {
                        val m = constructor.construct() as MutableMap<Any?, Any?>
                        // A non-object value, null included, gives an empty map, just as a
                        // non-array does for collections.
                        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                            reader.skipValue()
                            return m as T
                        }
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val name = reader.nextName()
                            val tree = PrimitiveAdapters.readTree(reader)
                            // Each JSON name is wrapped in a JsonPrimitive and run through the key
                            // adapter, so for Map<Int, V> the name "3" becomes the key 3. A
                            // failing key or value drops only that entry. A repeated name
                            // overwrites the earlier entry.
                            try { m[key.fromJsonTree(JsonPrimitive(name))] = value.fromJsonTree(tree) } catch (e: Exception) { }
                        }
                        reader.endObject()
                        return m as T
                    }

                    // Keys are written through toString, not through the key adapter.
                    override fun write(out: JsonWriter, v: T?) {
                        if (v == null) { out.nullValue(); return }
                        out.beginObject()
                        (v as Map<Any?, Any?>).forEach { (k, e) -> out.name(k.toString()); value.write(out, e) }
                        out.endObject()
                    }
                }
            }
            else -> null
        }
    }
}
