/*
 * Builds a Gson whose String and primitive number handling and object binding come from this
 * package's own adapters and factories rather than Gson's defaults. The builder's private
 * instance-creator map is read by reflection so the custom factories can build objects through a
 * ConstructorConstructor over that map.
 */
package com.evrario.network2.convert.gsonadapter

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.Excluder
import com.google.gson.internal.bind.TypeAdapters
import java.lang.reflect.Field
import java.lang.reflect.Type

internal object GsonProvider {

    /**
     * Every call builds and returns a new Gson instance.
     */
    fun createGson(): Gson {
        val gsonBuilder = GsonBuilder()
        val gsonBuilderClass: Class<out GsonBuilder> = gsonBuilder.javaClass
        try {
            // This throws NoSuchFieldException if the Gson on the classpath lacks this field. In
            // that case nothing below is registered and a plain default Gson is returned.
            val instanceCreatorsField: Field = gsonBuilderClass.getDeclaredField("instanceCreators")
            instanceCreatorsField.isAccessible = true
            val instanceCreators: Map<Type, InstanceCreator<*>> = instanceCreatorsField.get(gsonBuilder) as Map<Type, InstanceCreator<*>>
            // String
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(String::class.java, PrimitiveAdapters.stringAdapter()))
            // Int
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType!!, PrimitiveAdapters.numberAdapter(0)))
            // Short
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Short::class.javaPrimitiveType, Short::class.javaPrimitiveType!!, PrimitiveAdapters.numberAdapter(1)))
            // Long
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType!!, PrimitiveAdapters.numberAdapter(2)))
            // Double
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Double::class.javaPrimitiveType, Double::class.javaPrimitiveType!!, PrimitiveAdapters.numberAdapter(3)))
            // Float
            gsonBuilder.registerTypeAdapterFactory(TypeAdapters.newFactory(Float::class.javaPrimitiveType, Float::class.javaPrimitiveType!!, PrimitiveAdapters.numberAdapter(4)))
            gsonBuilder.registerTypeAdapterFactory(ReflectiveTypeAdapterFactory(ConstructorConstructor(instanceCreators, true, emptyList()), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT))
            // GsonBuilder.create consults registered factories in reverse order, so this one is
            // asked first, then the reflective factory, then the primitive adapters above.
            gsonBuilder.registerTypeAdapterFactory(ExtraTypeAdapterFactory(ConstructorConstructor(instanceCreators, true, emptyList())))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return gsonBuilder.create()
    }

}
