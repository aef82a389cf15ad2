/*
 * Supplies adapters for plain model classes. create declines primitives, arrays, enums, abstract
 * types, collections, maps, classes with @JsonAdapter, platform and library packages, and excluded
 * classes. For every other class it binds the non-excluded declared fields all the way up the
 * superclass chain. Adapter.read finds each JSON name's field through a name table and reads the
 * value as a tree, so a failed conversion touches one field only. Adapter.write emits every bound
 * field under its first name.
 */
package com.evrario.network2.convert.gsonadapter

import com.google.gson.FieldNamingStrategy
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.Excluder
import com.google.gson.internal.ObjectConstructor
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Reflective adapter for the app's own model classes that tolerates odd JSON: a field whose value
 * has the wrong type keeps its default instead of failing the whole parse, unknown keys are
 * skipped, and a non-object where an object is expected reads as null.
 */
internal class ReflectiveTypeAdapterFactory(
    private val constructorConstructor: ConstructorConstructor,
    private val fieldNamingPolicy: FieldNamingStrategy,
    private val excluder: Excluder
) : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        if (raw.isPrimitive || raw.isArray || raw.isEnum || raw.isInterface || Modifier.isAbstract(raw.modifiers)) return null
        if (Collection::class.java.isAssignableFrom(raw) || Map::class.java.isAssignableFrom(raw)) return null
        if (raw.isAnnotationPresent(JsonAdapter::class.java)) return null
        val name = raw.name
        // Classes from these packages are left to the adapters Gson already has.
        if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("kotlin.") ||
            name.startsWith("android.") || name.startsWith("com.google.gson.")) return null
        if (excluder.excludeClass(raw, false)) return null
        // Field adapters are resolved once, when the adapter is built, and not on every read.
        return Adapter(constructorConstructor.get(type), boundFields(gson, type))
    }

    /**
     * names holds the primary name first, then any alternates.
     */
    private class BoundField(val field: Field, val names: List<String>, val adapter: TypeAdapter<Any?>)

    private fun boundFields(gson: Gson, type: TypeToken<*>): List<BoundField> {
        val result = mutableListOf<BoundField>()
        var t: TypeToken<*> = type
        var raw: Class<*> = type.rawType
        while (raw != Any::class.java) {
            for (field in raw.declaredFields) {
                // A field is skipped only when the excluder excludes it for both serialization and
                // deserialization.
                if (excluder.excludeField(field, true) && excluder.excludeField(field, false)) continue
                if (field.isSynthetic) continue
                // Needed so that private fields can be read and written through reflection.
                field.isAccessible = true
                // Type variables resolve against the actual type. A field declared as T in Box<T>
                // gets the User adapter when Box<User> is read.
                val fieldType = `$Gson$Types`.resolve(t.type, raw, field.genericType)
                val sn = field.getAnnotation(SerializedName::class.java)
                val names = if (sn == null) listOf(fieldNamingPolicy.translateName(field)) else listOf(sn.value) + sn.alternate
                @Suppress("UNCHECKED_CAST")
                val adapter = gson.getAdapter(TypeToken.get(fieldType)) as TypeAdapter<Any?>
                result.add(BoundField(field, names, adapter))
            }
            // Moves on to the superclass with its type arguments resolved, so inherited generic
            // fields resolve too. The loop stops at java.lang.Object.
            t = TypeToken.get(`$Gson$Types`.resolve(t.type, raw, raw.genericSuperclass))
            raw = t.rawType
        }
        return result
    }

    private class Adapter<T>(
        private val constructor: ObjectConstructor<T>,
        private val fields: List<BoundField>
    ) : TypeAdapter<T>() {
        /**
         * putIfAbsent keeps the first field that claims a name. Fields are listed subclass first,
         * so a subclass field shadows a superclass field with the same name.
         */
        private val byName = HashMap<String, BoundField>().apply {
            fields.forEach { f -> f.names.forEach { putIfAbsent(it, f) } }
        }

        override fun read(reader: JsonReader): T? {
            // A null, array or primitive where an object is expected is consumed and reads as
            // null.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }
            val instance = constructor.construct()
            reader.beginObject()
            while (reader.hasNext()) {
                // Keys with no bound field are skipped.
                val bound = byName[reader.nextName()]
                if (bound == null) {
                    reader.skipValue()
                    continue
                }
                val tree = PrimitiveAdapters.readTree(reader)
                try {
                    val value = bound.adapter.fromJsonTree(tree)
                    // Field.set with null on a primitive field would throw, so a null result
                    // leaves such a field as the constructor set it. For example, {"count": null}
                    // leaves an int count at its default.
                    if (value != null || !bound.field.type.isPrimitive) bound.field.set(instance, value)
                } catch (e: Exception) {
                    // A value of the wrong type leaves the field at its default.
                }
            }
            reader.endObject()
            return instance
        }

        override fun write(out: JsonWriter, value: T?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            for (f in fields) {
                // The field is written under names[0], either its SerializedName value or the
                // naming policy's name, never under an alternate.
                out.name(f.names[0])
                f.adapter.write(out, f.field.get(value))
            }
            out.endObject()
        }
    }
}
